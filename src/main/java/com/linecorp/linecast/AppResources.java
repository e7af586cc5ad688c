/*
 * Collects view ids under one nested holder, so screens refer to AppResources.ViewIds.name rather
 * than the R class; both classes only carry constants, and their private constructors keep them
 * from being instantiated.
 */
package com.linecorp.linecast;

/**
 * View ids under the names the screens use; each is the app R id of the same name.
 */
public final class AppResources {
    /**
     * Constants are sorted in ASCII order of their names, which puts uppercase letters before
     * underscores (dragView before drag_direction, tab_layout before tabs); each must keep the
     * exact spelling of its R field, and renaming or removing that field makes this class stop
     * compiling.
     */
    public static final class ViewIds {
        public static final int anonymousCheckBox = com.linecorp.live.R.id.anonymousCheckBox;
        public static final int benefitInterruptLayout = com.linecorp.live.R.id.benefitInterruptLayout;
        public static final int benefitTabLayout = com.linecorp.live.R.id.benefitTabLayout;
        public static final int benefitViewPager = com.linecorp.live.R.id.benefitViewPager;
        public static final int bottom_btns_layout = com.linecorp.live.R.id.bottom_btns_layout;
        /**
         * The btn_* constants and their *_frame and *_new_icon companions are separate ids;
         * btn_multi_guest, btn_multi_guest_frame and btn_multi_guest_new_icon, for example, are
         * three values, so code looking up one does not reach the others.
         */
        public static final int btn_comment = com.linecorp.live.R.id.btn_comment;
        public static final int btn_decorate_menu = com.linecorp.live.R.id.btn_decorate_menu;
        public static final int btn_gift = com.linecorp.live.R.id.btn_gift;
        public static final int btn_guestcall = com.linecorp.live.R.id.btn_guestcall;
        public static final int btn_live_collabo_frame = com.linecorp.live.R.id.btn_live_collabo_frame;
        public static final int btn_multi_guest = com.linecorp.live.R.id.btn_multi_guest;
        public static final int btn_multi_guest_frame = com.linecorp.live.R.id.btn_multi_guest_frame;
        public static final int btn_multi_guest_new_icon = com.linecorp.live.R.id.btn_multi_guest_new_icon;
        public static final int btn_pk_frame = com.linecorp.live.R.id.btn_pk_frame;
        public static final int btn_share = com.linecorp.live.R.id.btn_share;
        public static final int btn_switch_camera = com.linecorp.live.R.id.btn_switch_camera;
        public static final int btn_switch_camera_frame = com.linecorp.live.R.id.btn_switch_camera_frame;
        /**
         * buttonClose, cancel_btn, close, closeBtn and closePollView are five different R names
         * and so five different ids; code must use the exact name the view was given.
         */
        public static final int buttonClose = com.linecorp.live.R.id.buttonClose;
        public static final int cancel_btn = com.linecorp.live.R.id.cancel_btn;
        public static final int checkBoxDescription = com.linecorp.live.R.id.checkBoxDescription;
        public static final int close = com.linecorp.live.R.id.close;
        public static final int closeBtn = com.linecorp.live.R.id.closeBtn;
        public static final int closePollView = com.linecorp.live.R.id.closePollView;
        public static final int cmsBtn = com.linecorp.live.R.id.cmsBtn;
        public static final int contentView = com.linecorp.live.R.id.contentView;
        /**
         * debateOptionA and debateOptionB are two ids, one per letter; the optionDelete and
         * optionEdit entries below follow the same A and B split.
         */
        public static final int debateOptionA = com.linecorp.live.R.id.debateOptionA;
        public static final int debateOptionB = com.linecorp.live.R.id.debateOptionB;
        public static final int description = com.linecorp.live.R.id.description;
        public static final int descriptionView = com.linecorp.live.R.id.descriptionView;
        public static final int dragView = com.linecorp.live.R.id.dragView;
        public static final int drag_direction = com.linecorp.live.R.id.drag_direction;
        public static final int drag_direction_container = com.linecorp.live.R.id.drag_direction_container;
        public static final int duration = com.linecorp.live.R.id.duration;
        public static final int emptyText = com.linecorp.live.R.id.emptyText;
        public static final int giftReceivingImage = com.linecorp.live.R.id.giftReceivingImage;
        /**
         * guest_image_0 to guest_image_3 and guest_image_gender_0 to guest_image_gender_3 are
         * eight plain constants, not arrays, so code that picks a slot by number has to map 0 to 3
         * onto these names itself; a fifth slot needs new R ids and new lines in both runs.
         */
        public static final int guest_image_0 = com.linecorp.live.R.id.guest_image_0;
        public static final int guest_image_1 = com.linecorp.live.R.id.guest_image_1;
        public static final int guest_image_2 = com.linecorp.live.R.id.guest_image_2;
        public static final int guest_image_3 = com.linecorp.live.R.id.guest_image_3;
        public static final int guest_image_gender_0 = com.linecorp.live.R.id.guest_image_gender_0;
        public static final int guest_image_gender_1 = com.linecorp.live.R.id.guest_image_gender_1;
        public static final int guest_image_gender_2 = com.linecorp.live.R.id.guest_image_gender_2;
        public static final int guest_image_gender_3 = com.linecorp.live.R.id.guest_image_gender_3;
        public static final int guest_image_layout = com.linecorp.live.R.id.guest_image_layout;
        /**
         * image_gift_sale and img_gift_sale differ only in the spelling of image and are distinct
         * ids, as are image_gift and image_gift_ani.
         */
        public static final int image_gift = com.linecorp.live.R.id.image_gift;
        public static final int image_gift_ani = com.linecorp.live.R.id.image_gift_ani;
        public static final int image_gift_sale = com.linecorp.live.R.id.image_gift_sale;
        public static final int img_gift_sale = com.linecorp.live.R.id.img_gift_sale;
        /**
         * inviteBtn and invite_btn are separate R names with separate ids, even though they read
         * alike.
         */
        public static final int inviteBtn = com.linecorp.live.R.id.inviteBtn;
        public static final int invite_btn = com.linecorp.live.R.id.invite_btn;
        /**
         * invitee_* and inviter_* form two parallel runs of five ids each (container, image, name,
         * point, result_view); a constant added to one run has no counterpart in the other unless
         * it is added there too.
         */
        public static final int invitee_container = com.linecorp.live.R.id.invitee_container;
        public static final int invitee_image = com.linecorp.live.R.id.invitee_image;
        public static final int invitee_name = com.linecorp.live.R.id.invitee_name;
        public static final int invitee_point = com.linecorp.live.R.id.invitee_point;
        public static final int invitee_result_view = com.linecorp.live.R.id.invitee_result_view;
        public static final int inviter_container = com.linecorp.live.R.id.inviter_container;
        public static final int inviter_image = com.linecorp.live.R.id.inviter_image;
        public static final int inviter_name = com.linecorp.live.R.id.inviter_name;
        public static final int inviter_point = com.linecorp.live.R.id.inviter_point;
        public static final int inviter_result_view = com.linecorp.live.R.id.inviter_result_view;
        /**
         * level and userLevel, like name and userName, are different ids; the short names are not
         * aliases of the user ones.
         */
        public static final int level = com.linecorp.live.R.id.level;
        public static final int live_collabo_new_icon = com.linecorp.live.R.id.live_collabo_new_icon;
        public static final int live_decorate_menu_new_icon = com.linecorp.live.R.id.live_decorate_menu_new_icon;
        public static final int live_menu_layout = com.linecorp.live.R.id.live_menu_layout;
        public static final int live_pk_new_icon = com.linecorp.live.R.id.live_pk_new_icon;
        public static final int mainContainer = com.linecorp.live.R.id.mainContainer;
        public static final int main_content = com.linecorp.live.R.id.main_content;
        public static final int menu_item = com.linecorp.live.R.id.menu_item;
        public static final int multiAudioRecyclerView = com.linecorp.live.R.id.multiAudioRecyclerView;
        public static final int name = com.linecorp.live.R.id.name;
        public static final int neverSeenCheckBox = com.linecorp.live.R.id.neverSeenCheckBox;
        public static final int optionDeleteA = com.linecorp.live.R.id.optionDeleteA;
        public static final int optionDeleteB = com.linecorp.live.R.id.optionDeleteB;
        public static final int optionEditA = com.linecorp.live.R.id.optionEditA;
        public static final int optionEditB = com.linecorp.live.R.id.optionEditB;
        public static final int optionView = com.linecorp.live.R.id.optionView;
        public static final int percentageView = com.linecorp.live.R.id.percentageView;
        /**
         * pk_countdown_text and pk_progress sit apart from btn_pk_frame, live_pk_new_icon and
         * totalPKPoint only because of the sort order; each is its own id.
         */
        public static final int pk_countdown_text = com.linecorp.live.R.id.pk_countdown_text;
        public static final int pk_progress = com.linecorp.live.R.id.pk_progress;
        public static final int poll_done = com.linecorp.live.R.id.poll_done;
        public static final int profileFrameThumbnail = com.linecorp.live.R.id.profileFrameThumbnail;
        public static final int profileImage = com.linecorp.live.R.id.profileImage;
        public static final int profile_image_container = com.linecorp.live.R.id.profile_image_container;
        public static final int profile_ranking_badge = com.linecorp.live.R.id.profile_ranking_badge;
        /**
         * progress, progressBar, progressView, progress_bar and userInfoProgress are five distinct
         * ids, so the casing and the underscore in each name matter.
         */
        public static final int progress = com.linecorp.live.R.id.progress;
        public static final int progressBar = com.linecorp.live.R.id.progressBar;
        public static final int progressView = com.linecorp.live.R.id.progressView;
        public static final int progress_bar = com.linecorp.live.R.id.progress_bar;
        public static final int purchaseResultImg = com.linecorp.live.R.id.purchaseResultImg;
        public static final int purchaseResultText = com.linecorp.live.R.id.purchaseResultText;
        /**
         * Each of the nine radio_* constants is an id of its own, unrelated by value to any other
         * entry here.
         */
        public static final int radio_host_country_icon = com.linecorp.live.R.id.radio_host_country_icon;
        public static final int radio_host_gender_icon = com.linecorp.live.R.id.radio_host_gender_icon;
        public static final int radio_host_level_icon = com.linecorp.live.R.id.radio_host_level_icon;
        public static final int radio_host_name = com.linecorp.live.R.id.radio_host_name;
        public static final int radio_thumbnail = com.linecorp.live.R.id.radio_thumbnail;
        public static final int radio_title = com.linecorp.live.R.id.radio_title;
        public static final int radio_type_text = com.linecorp.live.R.id.radio_type_text;
        public static final int radio_watching_icon = com.linecorp.live.R.id.radio_watching_icon;
        public static final int radio_watching_number = com.linecorp.live.R.id.radio_watching_number;
        public static final int ranking_number = com.linecorp.live.R.id.ranking_number;
        public static final int ranking_score = com.linecorp.live.R.id.ranking_score;
        /**
         * recyclerView, recycler_view, recycler_view_event and multiAudioRecyclerView each resolve
         * to a different id.
         */
        public static final int recyclerView = com.linecorp.live.R.id.recyclerView;
        public static final int recycler_view = com.linecorp.live.R.id.recycler_view;
        public static final int recycler_view_event = com.linecorp.live.R.id.recycler_view_event;
        public static final int refuseBtn = com.linecorp.live.R.id.refuseBtn;
        public static final int registerEvent = com.linecorp.live.R.id.registerEvent;
        public static final int registerMission = com.linecorp.live.R.id.registerMission;
        public static final int reload = com.linecorp.live.R.id.reload;
        public static final int remainTime = com.linecorp.live.R.id.remainTime;
        public static final int resultEffectView = com.linecorp.live.R.id.resultEffectView;
        public static final int rewardType = com.linecorp.live.R.id.rewardType;
        /**
         * rootView, mainContainer, main_content and contentView are separate ids; none of them is
         * a fallback for another.
         */
        public static final int rootView = com.linecorp.live.R.id.rootView;
        public static final int selectImage = com.linecorp.live.R.id.selectImage;
        public static final int sliding_layout = com.linecorp.live.R.id.sliding_layout;
        public static final int startBtn = com.linecorp.live.R.id.startBtn;
        public static final int subjectEditText = com.linecorp.live.R.id.subjectEditText;
        public static final int subjectView = com.linecorp.live.R.id.subjectView;
        /**
         * tab_layout, tabs and benefitTabLayout are three different ids.
         */
        public static final int tab_layout = com.linecorp.live.R.id.tab_layout;
        public static final int tabs = com.linecorp.live.R.id.tabs;
        public static final int text_gift_count = com.linecorp.live.R.id.text_gift_count;
        public static final int text_gift_discount_value = com.linecorp.live.R.id.text_gift_discount_value;
        public static final int totalPKPoint = com.linecorp.live.R.id.totalPKPoint;
        public static final int userImage = com.linecorp.live.R.id.userImage;
        public static final int userInfoImage = com.linecorp.live.R.id.userInfoImage;
        public static final int userInfoProgress = com.linecorp.live.R.id.userInfoProgress;
        public static final int userInfoSeekBar = com.linecorp.live.R.id.userInfoSeekBar;
        public static final int userLevel = com.linecorp.live.R.id.userLevel;
        public static final int userName = com.linecorp.live.R.id.userName;
        /**
         * view_pager, viewpager and benefitViewPager are three different ids, even though the
         * first two differ only by an underscore.
         */
        public static final int view_pager = com.linecorp.live.R.id.view_pager;
        public static final int viewpager = com.linecorp.live.R.id.viewpager;
        public static final int vip_lock = com.linecorp.live.R.id.vip_lock;

        /**
         * No instances: the class exists only for its static constants.
         */
        private ViewIds() {
        }
    }

    /**
     * AppResources has no members besides ViewIds, and this constructor keeps it from being
     * instantiated from outside.
     */
    private AppResources() {
    }
}
