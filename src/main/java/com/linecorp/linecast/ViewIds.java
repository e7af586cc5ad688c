/*
 * Collects app view ids and styleable arrays under com.linecorp.linecast.ViewIds so views can
 * reach them through this package. The top-level int fields and the nested Id, id and ids classes
 * each copy a com.linecorp.live.R.id field of the same name, while the nested StyleableAttrs
 * copies com.linecorp.live.R.styleable arrays. A name found in two holders, such as recycler_view,
 * reads the same app field and so holds the same value in both. Nothing is computed; the only work
 * is static field setup when a class is first initialized.
 */
package com.linecorp.linecast;

/**
 * View ids and styleable arrays under the names the views use; each is the app R value of the same name.
 */
public final class ViewIds {
    /**
     * The app R class is named in full on every line because inside this package a bare R resolves
     * to com.linecorp.linecast.R, whose id class lists a different set of names, so a bare
     * R.id.name would fail to compile for names it lacks.
     */
    public static final int aboutCloseContatiner = com.linecorp.live.R.id.aboutCloseContatiner;
    public static final int aboutLayout = com.linecorp.live.R.id.aboutLayout;
    public static final int aboutScrollView = com.linecorp.live.R.id.aboutScrollView;
    /**
     * If the app field is a compile-time constant, this field is one too and the compiler copies
     * its value into callers, so callers and this class need recompiling whenever the app ids are
     * regenerated.
     */
    public static final int access_policy_btn = com.linecorp.live.R.id.access_policy_btn;
    public static final int add_bnt_img_lay = com.linecorp.live.R.id.add_bnt_img_lay;
    public static final int again_btn = com.linecorp.live.R.id.again_btn;
    public static final int archive_switch_view = com.linecorp.live.R.id.archive_switch_view;
    /**
     * If the app field is not a constant, each field is assigned during initialization of ViewIds,
     * started by the first read of such a field, and that read in turn initializes
     * com.linecorp.live.R.id.
     */
    public static final int backgroundDim = com.linecorp.live.R.id.backgroundDim;
    public static final int benefitMonth = com.linecorp.live.R.id.benefitMonth;
    public static final int benefitNoti = com.linecorp.live.R.id.benefitNoti;
    public static final int bestSpeakerBadge = com.linecorp.live.R.id.bestSpeakerBadge;
    public static final int blank_empty = com.linecorp.live.R.id.blank_empty;
    public static final int bottomLine = com.linecorp.live.R.id.bottomLine;
    /**
     * btn_face_frame, btn_filter, btn_shutter and btn_test_recording are four independent ids; the
     * shared prefix creates no grouping in code.
     */
    public static final int btn_face_frame = com.linecorp.live.R.id.btn_face_frame;
    public static final int btn_filter = com.linecorp.live.R.id.btn_filter;
    public static final int btn_shutter = com.linecorp.live.R.id.btn_shutter;
    public static final int btn_test_recording = com.linecorp.live.R.id.btn_test_recording;
    public static final int buffering_progress = com.linecorp.live.R.id.buffering_progress;
    /**
     * Fields are kept in ASCII order of name, upper case sorting before the underscore
     * (buttonClose before button_close), so a new id belongs where that order puts it.
     */
    public static final int buttonClose = com.linecorp.live.R.id.buttonClose;
    public static final int button_close = com.linecorp.live.R.id.button_close;
    public static final int button_prev = com.linecorp.live.R.id.button_prev;
    /**
     * Names mix camelCase and snake_case because each must match its app field exactly to compile.
     */
    public static final int cancelInviteButton = com.linecorp.live.R.id.cancelInviteButton;
    public static final int cast_title_edit_txt = com.linecorp.live.R.id.cast_title_edit_txt;
    public static final int cast_title_txt = com.linecorp.live.R.id.cast_title_txt;
    public static final int category_selector_btn = com.linecorp.live.R.id.category_selector_btn;
    public static final int close_notify = com.linecorp.live.R.id.close_notify;
    public static final int coinContainer = com.linecorp.live.R.id.coinContainer;
    public static final int coinPage = com.linecorp.live.R.id.coinPage;
    /**
     * The competitor fields are separate lookups; nothing here keeps them in step with the result
     * ruby fields further down.
     */
    public static final int competitorProfile = com.linecorp.live.R.id.competitorProfile;
    public static final int competitorRubyContainer = com.linecorp.live.R.id.competitorRubyContainer;
    public static final int competitorRubyCount = com.linecorp.live.R.id.competitorRubyCount;
    public static final int connectingLayer = com.linecorp.live.R.id.connectingLayer;
    public static final int connectingText = com.linecorp.live.R.id.connectingText;
    /**
     * container_category_area and container_pledge_area are distinct from pledge_container below;
     * each reads its own app field.
     */
    public static final int container_category_area = com.linecorp.live.R.id.container_category_area;
    public static final int container_pledge_area = com.linecorp.live.R.id.container_pledge_area;
    public static final int copy_share_url_btn = com.linecorp.live.R.id.copy_share_url_btn;
    public static final int currentCoinText = com.linecorp.live.R.id.currentCoinText;
    public static final int currentGemBG = com.linecorp.live.R.id.currentGemBG;
    /**
     * The four debateBadge fields share a prefix only; showing the A, B or None view still needs
     * one lookup per id.
     */
    public static final int debateBadgeContainer = com.linecorp.live.R.id.debateBadgeContainer;
    public static final int debateBadgeOptionA = com.linecorp.live.R.id.debateBadgeOptionA;
    public static final int debateBadgeOptionB = com.linecorp.live.R.id.debateBadgeOptionB;
    public static final int debateBadgeOptionNone = com.linecorp.live.R.id.debateBadgeOptionNone;
    public static final int debateContainer = com.linecorp.live.R.id.debateContainer;
    public static final int debateImage = com.linecorp.live.R.id.debateImage;
    public static final int debateRedDot = com.linecorp.live.R.id.debateRedDot;
    /**
     * description is also exposed as ModuleResources.ViewIds.description and
     * com.linecorp.linecast.R.id.description; all three read the same app field, so they are
     * interchangeable.
     */
    public static final int description = com.linecorp.live.R.id.description;
    public static final int emptyImage = com.linecorp.live.R.id.emptyImage;
    public static final int emptyProfilePanel = com.linecorp.live.R.id.emptyProfilePanel;
    public static final int endBtn = com.linecorp.live.R.id.endBtn;
    public static final int fanInfoContainer = com.linecorp.live.R.id.fanInfoContainer;
    public static final int gemLevel = com.linecorp.live.R.id.gemLevel;
    public static final int gems = com.linecorp.live.R.id.gems;
    public static final int gemsDescCustomerService = com.linecorp.live.R.id.gemsDescCustomerService;
    /**
     * Like several other names here, giftReceivingImage also appears in com.linecorp.linecast.R.id
     * with the same source field and therefore the same value.
     */
    public static final int giftReceivingImage = com.linecorp.live.R.id.giftReceivingImage;
    public static final int guideline = com.linecorp.live.R.id.guideline;
    public static final int image_player_stopped = com.linecorp.live.R.id.image_player_stopped;
    public static final int inviteModeCheckBox = com.linecorp.live.R.id.inviteModeCheckBox;
    public static final int item_description = com.linecorp.live.R.id.item_description;
    public static final int item_icon = com.linecorp.live.R.id.item_icon;
    public static final int item_title = com.linecorp.live.R.id.item_title;
    /**
     * Search-history ids are split by the name order: these two layout fields and the three
     * search_history menu fields further down are separate constants in one flat list.
     */
    public static final int layout_search_history_content = com.linecorp.live.R.id.layout_search_history_content;
    public static final int layout_search_history_guide = com.linecorp.live.R.id.layout_search_history_guide;
    public static final int mainContainer = com.linecorp.live.R.id.mainContainer;
    public static final int maxCoinText = com.linecorp.live.R.id.maxCoinText;
    public static final int maxLevel = com.linecorp.live.R.id.maxLevel;
    public static final int menu_view = com.linecorp.live.R.id.menu_view;
    public static final int minLevel = com.linecorp.live.R.id.minLevel;
    public static final int mode_icon_container = com.linecorp.live.R.id.mode_icon_container;
    public static final int mode_icon_viewpager = com.linecorp.live.R.id.mode_icon_viewpager;
    /**
     * multiGuestSeatTypeGroup and multiGuestSeatTypeSelectionPanel are two separate ids; the class
     * carries no parent-child link between them.
     */
    public static final int multiAudioHeaderMenuDot = com.linecorp.live.R.id.multiAudioHeaderMenuDot;
    public static final int multiGuestSeatTypeGroup = com.linecorp.live.R.id.multiGuestSeatTypeGroup;
    public static final int multiGuestSeatTypeSelectionPanel = com.linecorp.live.R.id.multiGuestSeatTypeSelectionPanel;
    public static final int muteLayer = com.linecorp.live.R.id.muteLayer;
    public static final int name = com.linecorp.live.R.id.name;
    public static final int new_icon = com.linecorp.live.R.id.new_icon;
    /**
     * The notice popup ids run from noticeItemImage to noticePopupPaperMoreBtn, with notice_anchor
     * sorting after them because the underscore follows upper-case letters in ASCII.
     */
    public static final int noticeItemImage = com.linecorp.live.R.id.noticeItemImage;
    public static final int noticeItemSubTitle = com.linecorp.live.R.id.noticeItemSubTitle;
    public static final int noticeItemTitle = com.linecorp.live.R.id.noticeItemTitle;
    public static final int noticePopupCloseBtn = com.linecorp.live.R.id.noticePopupCloseBtn;
    public static final int noticePopupContainer = com.linecorp.live.R.id.noticePopupContainer;
    public static final int noticePopupPaper = com.linecorp.live.R.id.noticePopupPaper;
    public static final int noticePopupPaperIndicator = com.linecorp.live.R.id.noticePopupPaperIndicator;
    public static final int noticePopupPaperMoreBtn = com.linecorp.live.R.id.noticePopupPaperMoreBtn;
    public static final int notice_anchor = com.linecorp.live.R.id.notice_anchor;
    public static final int notify_lay = com.linecorp.live.R.id.notify_lay;
    public static final int officialDm = com.linecorp.live.R.id.officialDm;
    public static final int ok_btn = com.linecorp.live.R.id.ok_btn;
    /**
     * pager and pager_indicator are separate fields with no link; each view is looked up by its
     * own id.
     */
    public static final int pager = com.linecorp.live.R.id.pager;
    public static final int pager_indicator = com.linecorp.live.R.id.pager_indicator;
    public static final int panelContainer = com.linecorp.live.R.id.panelContainer;
    public static final int panelImage = com.linecorp.live.R.id.panelImage;
    public static final int parent_lay = com.linecorp.live.R.id.parent_lay;
    public static final int photo_img = com.linecorp.live.R.id.photo_img;
    public static final int photo_img_lay = com.linecorp.live.R.id.photo_img_lay;
    /**
     * The player ids sit spread across the list by name, alongside image_player_stopped and
     * buffering_progress, rather than kept together.
     */
    public static final int player_chat_time = com.linecorp.live.R.id.player_chat_time;
    public static final int player_reload_container = com.linecorp.live.R.id.player_reload_container;
    public static final int pledge_container = com.linecorp.live.R.id.pledge_container;
    /**
     * profileImage, profileName and the profile_ fields read different app fields; ASCII order
     * puts the camelCase names ahead of the underscored ones.
     */
    public static final int profileImage = com.linecorp.live.R.id.profileImage;
    public static final int profileInfoPanel = com.linecorp.live.R.id.profileInfoPanel;
    public static final int profileLayer = com.linecorp.live.R.id.profileLayer;
    public static final int profileName = com.linecorp.live.R.id.profileName;
    public static final int profile_birth_display = com.linecorp.live.R.id.profile_birth_display;
    public static final int profile_birth_privacy_switch = com.linecorp.live.R.id.profile_birth_privacy_switch;
    public static final int profile_birth_warning = com.linecorp.live.R.id.profile_birth_warning;
    /**
     * The two gender radio button ids and their group id are separate plain int constants;
     * comparing a checked id against them compares these values.
     */
    public static final int profile_gender_radiobtn_female = com.linecorp.live.R.id.profile_gender_radiobtn_female;
    public static final int profile_gender_radiobtn_male = com.linecorp.live.R.id.profile_gender_radiobtn_male;
    public static final int profile_gender_radiogroup = com.linecorp.live.R.id.profile_gender_radiogroup;
    public static final int progress = com.linecorp.live.R.id.progress;
    public static final int quickJoinModeCheckBox = com.linecorp.live.R.id.quickJoinModeCheckBox;
    /**
     * radio_hot_guest_image_0 to _3 and radio_hot_guest_image_gender_0 to _3 are four numbered
     * pairs held as plain fields; there is no array, so iterating the slots means listing each
     * name.
     */
    public static final int radio_hot_guest_image_0 = com.linecorp.live.R.id.radio_hot_guest_image_0;
    public static final int radio_hot_guest_image_1 = com.linecorp.live.R.id.radio_hot_guest_image_1;
    public static final int radio_hot_guest_image_2 = com.linecorp.live.R.id.radio_hot_guest_image_2;
    public static final int radio_hot_guest_image_3 = com.linecorp.live.R.id.radio_hot_guest_image_3;
    public static final int radio_hot_guest_image_gender_0 = com.linecorp.live.R.id.radio_hot_guest_image_gender_0;
    public static final int radio_hot_guest_image_gender_1 = com.linecorp.live.R.id.radio_hot_guest_image_gender_1;
    public static final int radio_hot_guest_image_gender_2 = com.linecorp.live.R.id.radio_hot_guest_image_gender_2;
    public static final int radio_hot_guest_image_gender_3 = com.linecorp.live.R.id.radio_hot_guest_image_gender_3;
    public static final int radio_hot_guest_image_layout = com.linecorp.live.R.id.radio_hot_guest_image_layout;
    /**
     * These radio_hot host fields read different app fields from the item_host names in
     * com.linecorp.linecast.R.ViewIds, so one set is not a substitute for the other.
     */
    public static final int radio_hot_host_country_icon = com.linecorp.live.R.id.radio_hot_host_country_icon;
    public static final int radio_hot_host_gender_icon = com.linecorp.live.R.id.radio_hot_host_gender_icon;
    public static final int radio_hot_host_level_icon = com.linecorp.live.R.id.radio_hot_host_level_icon;
    public static final int radio_hot_host_name = com.linecorp.live.R.id.radio_hot_host_name;
    public static final int radio_hot_thumbnail = com.linecorp.live.R.id.radio_hot_thumbnail;
    public static final int radio_hot_title = com.linecorp.live.R.id.radio_hot_title;
    public static final int radio_hot_type_text = com.linecorp.live.R.id.radio_hot_type_text;
    public static final int radio_hot_watching_icon = com.linecorp.live.R.id.radio_hot_watching_icon;
    public static final int radio_hot_watching_number = com.linecorp.live.R.id.radio_hot_watching_number;
    public static final int rebate = com.linecorp.live.R.id.rebate;
    public static final int rebateContainer = com.linecorp.live.R.id.rebateContainer;
    /**
     * recycler_view is also declared in the nested Id class; both read
     * com.linecorp.live.R.id.recycler_view, so ViewIds.recycler_view and ViewIds.Id.recycler_view
     * always match.
     */
    public static final int recycler_view = com.linecorp.live.R.id.recycler_view;
    public static final int resultImg = com.linecorp.live.R.id.resultImg;
    public static final int resultRubyContainer = com.linecorp.live.R.id.resultRubyContainer;
    public static final int resultRubyCount = com.linecorp.live.R.id.resultRubyCount;
    public static final int resultTitle = com.linecorp.live.R.id.resultTitle;
    public static final int rewardNoti1 = com.linecorp.live.R.id.rewardNoti1;
    public static final int rubyCount = com.linecorp.live.R.id.rubyCount;
    public static final int search_history_clear_all = com.linecorp.live.R.id.search_history_clear_all;
    public static final int search_history_disable_auto_save = com.linecorp.live.R.id.search_history_disable_auto_save;
    public static final int search_history_menu_divider = com.linecorp.live.R.id.search_history_menu_divider;
    public static final int share_message = com.linecorp.live.R.id.share_message;
    /**
     * These top-level signup ids and the signup fields in the nested id class read different app
     * fields and share no name, so each signup id lives in exactly one of the two holders.
     */
    public static final int signup_birthday = com.linecorp.live.R.id.signup_birthday;
    public static final int signup_done = com.linecorp.live.R.id.signup_done;
    public static final int signup_gender_female = com.linecorp.live.R.id.signup_gender_female;
    public static final int signup_gender_male = com.linecorp.live.R.id.signup_gender_male;
    public static final int signup_gender_selector = com.linecorp.live.R.id.signup_gender_selector;
    public static final int signup_opt_btn_close = com.linecorp.live.R.id.signup_opt_btn_close;
    public static final int signup_opt_title = com.linecorp.live.R.id.signup_opt_title;
    public static final int signup_select_birthday = com.linecorp.live.R.id.signup_select_birthday;
    public static final int slotNumberText = com.linecorp.live.R.id.slotNumberText;
    public static final int speakImage = com.linecorp.live.R.id.speakImage;
    public static final int streamerHomeBadge = com.linecorp.live.R.id.streamerHomeBadge;
    public static final int streamerHomeBadgeImage = com.linecorp.live.R.id.streamerHomeBadgeImage;
    public static final int streamerHomeBadgeText = com.linecorp.live.R.id.streamerHomeBadgeText;
    public static final int streamerInfoContainer = com.linecorp.live.R.id.streamerInfoContainer;
    /**
     * swipe_layout is repeated in the nested Id class with the same source field, so either path
     * gives the same value.
     */
    public static final int swipe_layout = com.linecorp.live.R.id.swipe_layout;
    public static final int text_notify = com.linecorp.live.R.id.text_notify;
    public static final int thumbnail = com.linecorp.live.R.id.thumbnail;
    public static final int title = com.linecorp.live.R.id.title;
    public static final int titleEditContainer = com.linecorp.live.R.id.titleEditContainer;
    /**
     * The title_ fields are seven separate count ids; title and titleEditContainer precede them in
     * ASCII order.
     */
    public static final int title_like_count = com.linecorp.live.R.id.title_like_count;
    public static final int title_new_fan_count = com.linecorp.live.R.id.title_new_fan_count;
    public static final int title_people_count = com.linecorp.live.R.id.title_people_count;
    public static final int title_reward_ruby_count = com.linecorp.live.R.id.title_reward_ruby_count;
    public static final int title_ruby_count = com.linecorp.live.R.id.title_ruby_count;
    public static final int title_share_count = com.linecorp.live.R.id.title_share_count;
    public static final int title_total_fan_count = com.linecorp.live.R.id.title_total_fan_count;
    public static final int toolbar = com.linecorp.live.R.id.toolbar;
    /**
     * top1Fan to top3Fan are three numbered fields rather than an array, so code walking the top
     * fans has to name each one.
     */
    public static final int top1Fan = com.linecorp.live.R.id.top1Fan;
    public static final int top2Fan = com.linecorp.live.R.id.top2Fan;
    public static final int top3Fan = com.linecorp.live.R.id.top3Fan;
    public static final int topFanList = com.linecorp.live.R.id.topFanList;
    public static final int topFanTitle = com.linecorp.live.R.id.topFanTitle;
    public static final int topLine = com.linecorp.live.R.id.topLine;
    public static final int transfer_normal = com.linecorp.live.R.id.transfer_normal;
    public static final int transfer_strong = com.linecorp.live.R.id.transfer_strong;
    public static final int transfer_weak = com.linecorp.live.R.id.transfer_weak;
    public static final int twitter_btn = com.linecorp.live.R.id.twitter_btn;
    public static final int userName = com.linecorp.live.R.id.userName;
    public static final int userProfilePanel = com.linecorp.live.R.id.userProfilePanel;
    public static final int view_mode_type_name = com.linecorp.live.R.id.view_mode_type_name;
    /**
     * Id holds ids reachable as ViewIds.Id.name; recycler_view and swipe_layout repeat top-level
     * fields with the same source, while the other six names appear only in this holder within
     * ViewIds.
     */
    public static final class Id {
        /**
         * dragView, drag_direction_container, main_content and sliding_layout also exist in
         * com.linecorp.linecast.R.id and read the same app fields there.
         */
        public static final int dragView = com.linecorp.live.R.id.dragView;
        public static final int drag_direction_container = com.linecorp.live.R.id.drag_direction_container;
        public static final int guide_icon = com.linecorp.live.R.id.guide_icon;
        public static final int main_content = com.linecorp.live.R.id.main_content;
        public static final int recycler_view = com.linecorp.live.R.id.recycler_view;
        public static final int root_view = com.linecorp.live.R.id.root_view;
        public static final int sliding_layout = com.linecorp.live.R.id.sliding_layout;
        public static final int swipe_layout = com.linecorp.live.R.id.swipe_layout;

        /**
         * Private so the holder cannot be instantiated; access is only through its static fields.
         */
        private Id() {
        }
    }
    /**
     * Java names are case-sensitive, so id and Id are two distinct nested classes; moving a field
     * between them changes every reference to it.
     */
    public static final class id {
        /**
         * closeButton is separate from buttonClose and button_close at the top level; each reads
         * its own app field.
         */
        public static final int closeButton = com.linecorp.live.R.id.closeButton;
        /**
         * cmsBtn, layerViewGroup and miniPlayerFrame appear only in this holder, so they are
         * reached as ViewIds.id.name and not as top-level fields.
         */
        public static final int cmsBtn = com.linecorp.live.R.id.cmsBtn;
        public static final int layerViewGroup = com.linecorp.live.R.id.layerViewGroup;
        public static final int miniPlayerFrame = com.linecorp.live.R.id.miniPlayerFrame;
        public static final int signup_back_btn = com.linecorp.live.R.id.signup_back_btn;
        public static final int signup_count = com.linecorp.live.R.id.signup_count;
        public static final int signup_country_arrow = com.linecorp.live.R.id.signup_country_arrow;
        public static final int signup_country_display = com.linecorp.live.R.id.signup_country_display;
        public static final int signup_country_flag = com.linecorp.live.R.id.signup_country_flag;
        public static final int signup_delete = com.linecorp.live.R.id.signup_delete;
        public static final int signup_finish = com.linecorp.live.R.id.signup_finish;
        public static final int signup_image_icon = com.linecorp.live.R.id.signup_image_icon;
        public static final int signup_image_selector = com.linecorp.live.R.id.signup_image_selector;
        public static final int signup_info_root = com.linecorp.live.R.id.signup_info_root;
        public static final int signup_select_country = com.linecorp.live.R.id.signup_select_country;
        public static final int signup_username_edittext = com.linecorp.live.R.id.signup_username_edittext;
        public static final int subjectEditText = com.linecorp.live.R.id.subjectEditText;

        /**
         * Private so id stays a static holder.
         */
        private id() {
        }
    }
    /**
     * ids is a third holder, distinct from id and Id by name; icon, image and message are
     * reachable only as ViewIds.ids.name within ViewIds.
     */
    public static final class ids {
        /**
         * icon and message also sit in com.linecorp.linecast.R.id, reading the same app fields, so
         * both paths yield equal values.
         */
        public static final int icon = com.linecorp.live.R.id.icon;
        public static final int image = com.linecorp.live.R.id.image;
        public static final int message = com.linecorp.live.R.id.message;

        /**
         * Private so ids cannot be instantiated.
         */
        private ids() {
        }
    }
    /**
     * Inside ViewIds a bare StyleableAttrs means this nested class, which shadows the top-level
     * com.linecorp.linecast.StyleableAttrs holding MultiGuestSlotView; code here needing that
     * array must use its full name.
     */
    public static final class StyleableAttrs {
        /**
         * Each field is assigned the app int[] reference, not a copy, so it is the very array in
         * com.linecorp.live.R.styleable; final stops reassignment of the field but not writes to
         * its elements, and any such write is seen through both names.
         */
        public static final int[] CommentInputView = com.linecorp.live.R.styleable.CommentInputView;
        /**
         * If an array here is passed to Android's obtainStyledAttributes, the returned values
         * follow its order, so indexes used on the result must come from the same app styleable
         * declaration.
         */
        public static final int[] ContinuousLinePageIndicator = com.linecorp.live.R.styleable.ContinuousLinePageIndicator;
        public static final int[] CustomLetterFormEditText = com.linecorp.live.R.styleable.CustomLetterFormEditText;
        public static final int[] CustomTabLayout = com.linecorp.live.R.styleable.CustomTabLayout;
        public static final int[] ErrorViewAttrs = com.linecorp.live.R.styleable.ErrorViewAttrs;
        public static final int[] FloatLayout = com.linecorp.live.R.styleable.FloatLayout;
        public static final int[] FrameThumbnail = com.linecorp.live.R.styleable.FrameThumbnail;
        public static final int[] HorizontalTagsLayout = com.linecorp.live.R.styleable.HorizontalTagsLayout;
        public static final int[] ImageSpanTextView = com.linecorp.live.R.styleable.ImageSpanTextView;
        public static final int[] MiniWindowLayout = com.linecorp.live.R.styleable.MiniWindowLayout;
        public static final int[] NumberPickerEx = com.linecorp.live.R.styleable.NumberPickerEx;
        public static final int[] PlayerExtendSeekBar = com.linecorp.live.R.styleable.PlayerExtendSeekBar;
        public static final int[] PledgeFloatingLayer = com.linecorp.live.R.styleable.PledgeFloatingLayer;
        public static final int[] RankingEventLargeLayout = com.linecorp.live.R.styleable.RankingEventLargeLayout;
        public static final int[] StaticPledgeProgressView = com.linecorp.live.R.styleable.StaticPledgeProgressView;
        public static final int[] TranslateImageView = com.linecorp.live.R.styleable.TranslateImageView;
        /**
         * The styleable names keep ASCII order as well, so a new array goes in by name.
         */
        public static final int[] Viewpager2CircleIndicator = com.linecorp.live.R.styleable.Viewpager2CircleIndicator;

        /**
         * Private so the styleable holder cannot be instantiated.
         */
        private StyleableAttrs() {
        }
    }

    /**
     * The outer constructor is private too, so ViewIds is used only through its static fields and
     * nested holders.
     */
    private ViewIds() {
    }
}
