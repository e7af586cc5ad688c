package com.linecorp.linecast;

/**
 * View ids that some screens read under this package; each is the app R id (com.linecorp.live.R) of the same name.
 */
public final class R {
    public static final class id {
        public static final int aboutCloseContatiner = com.linecorp.live.R.id.aboutCloseContatiner;
        public static final int aboutLayout = com.linecorp.live.R.id.aboutLayout;
        public static final int aboutScrollView = com.linecorp.live.R.id.aboutScrollView;
        public static final int arrow = com.linecorp.live.R.id.arrow;
        public static final int audio_tab_container = com.linecorp.live.R.id.audio_tab_container;
        public static final int backIcon = com.linecorp.live.R.id.backIcon;
        public static final int background = com.linecorp.live.R.id.background;
        public static final int benefitNoti = com.linecorp.live.R.id.benefitNoti;
        public static final int bsFlyingMessageContainer = com.linecorp.live.R.id.bsFlyingMessageContainer;
        public static final int button = com.linecorp.live.R.id.button;
        public static final int buttonClose = com.linecorp.live.R.id.buttonClose;
        public static final int camera_contents_layout = com.linecorp.live.R.id.camera_contents_layout;
        public static final int camera_view = com.linecorp.live.R.id.camera_view;
        public static final int container = com.linecorp.live.R.id.container;
        public static final int container_overlay = com.linecorp.live.R.id.container_overlay;
        public static final int debateAddButton = com.linecorp.live.R.id.debateAddButton;
        public static final int debateBackground = com.linecorp.live.R.id.debateBackground;
        public static final int debateBsFlyingMessage = com.linecorp.live.R.id.debateBsFlyingMessage;
        public static final int debateContainer = com.linecorp.live.R.id.debateContainer;
        public static final int debateHistoryButton = com.linecorp.live.R.id.debateHistoryButton;
        public static final int debateOptionA = com.linecorp.live.R.id.debateOptionA;
        public static final int debateOptionB = com.linecorp.live.R.id.debateOptionB;
        public static final int debatePercentA = com.linecorp.live.R.id.debatePercentA;
        public static final int debatePercentB = com.linecorp.live.R.id.debatePercentB;
        public static final int debateProgress = com.linecorp.live.R.id.debateProgress;
        public static final int debateProgressContainer = com.linecorp.live.R.id.debateProgressContainer;
        public static final int debateSubject = com.linecorp.live.R.id.debateSubject;
        public static final int debateVoteButton = com.linecorp.live.R.id.debateVoteButton;
        public static final int defaultSlot1 = com.linecorp.live.R.id.defaultSlot1;
        public static final int defaultSlot2 = com.linecorp.live.R.id.defaultSlot2;
        public static final int defaultSlot3 = com.linecorp.live.R.id.defaultSlot3;
        public static final int defaultSlot4 = com.linecorp.live.R.id.defaultSlot4;
        public static final int defaultSlot5 = com.linecorp.live.R.id.defaultSlot5;
        public static final int defaultSlot6 = com.linecorp.live.R.id.defaultSlot6;
        public static final int defaultSlot7 = com.linecorp.live.R.id.defaultSlot7;
        public static final int defaultSlot8 = com.linecorp.live.R.id.defaultSlot8;
        public static final int delete_sticker_pop_btn = com.linecorp.live.R.id.delete_sticker_pop_btn;
        public static final int delete_sticker_pop_close = com.linecorp.live.R.id.delete_sticker_pop_close;
        public static final int delete_sticker_pop_desc = com.linecorp.live.R.id.delete_sticker_pop_desc;
        public static final int delete_sticker_pop_root = com.linecorp.live.R.id.delete_sticker_pop_root;
        public static final int description = com.linecorp.live.R.id.description;
        public static final int dragView = com.linecorp.live.R.id.dragView;
        public static final int drag_direction_container = com.linecorp.live.R.id.drag_direction_container;
        public static final int endBtn = com.linecorp.live.R.id.endBtn;
        public static final int end_image_view = com.linecorp.live.R.id.end_image_view;
        public static final int end_live_badge = com.linecorp.live.R.id.end_live_badge;
        public static final int end_name_view = com.linecorp.live.R.id.end_name_view;
        public static final int end_point_view = com.linecorp.live.R.id.end_point_view;
        public static final int end_result_view = com.linecorp.live.R.id.end_result_view;
        public static final int end_stream_view_count = com.linecorp.live.R.id.end_stream_view_count;
        public static final int error_container = com.linecorp.live.R.id.error_container;
        public static final int event_sticker_pop_close = com.linecorp.live.R.id.event_sticker_pop_close;
        public static final int event_sticker_pop_desc1 = com.linecorp.live.R.id.event_sticker_pop_desc1;
        public static final int event_sticker_pop_desc2 = com.linecorp.live.R.id.event_sticker_pop_desc2;
        public static final int event_sticker_pop_desc3 = com.linecorp.live.R.id.event_sticker_pop_desc3;
        public static final int event_sticker_pop_download_btn = com.linecorp.live.R.id.event_sticker_pop_download_btn;
        public static final int event_sticker_pop_image = com.linecorp.live.R.id.event_sticker_pop_image;
        public static final int event_sticker_pop_root = com.linecorp.live.R.id.event_sticker_pop_root;
        public static final int face_detect_view = com.linecorp.live.R.id.face_detect_view;
        public static final int fragment_container = com.linecorp.live.R.id.fragment_container;
        public static final int giftReceivingImage = com.linecorp.live.R.id.giftReceivingImage;
        public static final int hSlot1 = com.linecorp.live.R.id.hSlot1;
        public static final int hSlot2 = com.linecorp.live.R.id.hSlot2;
        public static final int hSlot3 = com.linecorp.live.R.id.hSlot3;
        public static final int hSlot4 = com.linecorp.live.R.id.hSlot4;
        public static final int hSlot5 = com.linecorp.live.R.id.hSlot5;
        public static final int hSlot6 = com.linecorp.live.R.id.hSlot6;
        public static final int hSlot7 = com.linecorp.live.R.id.hSlot7;
        public static final int icon = com.linecorp.live.R.id.icon;
        public static final int lines = com.linecorp.live.R.id.lines;
        public static final int mainContainer = com.linecorp.live.R.id.mainContainer;
        public static final int main_content = com.linecorp.live.R.id.main_content;
        public static final int message = com.linecorp.live.R.id.message;
        public static final int mouth_open_view = com.linecorp.live.R.id.mouth_open_view;
        public static final int multiGuestBackground = com.linecorp.live.R.id.multiGuestBackground;
        public static final int multiGuestContainerBackground = com.linecorp.live.R.id.multiGuestContainerBackground;
        public static final int multiGuestTopGuide = com.linecorp.live.R.id.multiGuestTopGuide;
        public static final int oSlot1 = com.linecorp.live.R.id.oSlot1;
        public static final int oSlot2 = com.linecorp.live.R.id.oSlot2;
        public static final int oSlot3 = com.linecorp.live.R.id.oSlot3;
        public static final int oSlot4 = com.linecorp.live.R.id.oSlot4;
        public static final int oSlot5 = com.linecorp.live.R.id.oSlot5;
        public static final int oSlot6 = com.linecorp.live.R.id.oSlot6;
        public static final int oSlot7 = com.linecorp.live.R.id.oSlot7;
        public static final int particleView = com.linecorp.live.R.id.particleView;
        public static final int pkCountdownProgress = com.linecorp.live.R.id.pkCountdownProgress;
        public static final int pkCountdownText = com.linecorp.live.R.id.pkCountdownText;
        public static final int pkItemBoxImage = com.linecorp.live.R.id.pkItemBoxImage;
        public static final int pkOverlayLayer = com.linecorp.live.R.id.pkOverlayLayer;
        public static final int pk_point_container = com.linecorp.live.R.id.pk_point_container;
        public static final int point_msg_view = com.linecorp.live.R.id.point_msg_view;
        public static final int price = com.linecorp.live.R.id.price;
        public static final int profileImage = com.linecorp.live.R.id.profileImage;
        public static final int progress = com.linecorp.live.R.id.progress;
        public static final int progressOverlayLeft = com.linecorp.live.R.id.progressOverlayLeft;
        public static final int progressOverlayRight = com.linecorp.live.R.id.progressOverlayRight;
        public static final int resultImg = com.linecorp.live.R.id.resultImg;
        public static final int reverse_text_guide_message_lay = com.linecorp.live.R.id.reverse_text_guide_message_lay;
        public static final int sliding_layout = com.linecorp.live.R.id.sliding_layout;
        public static final int sliding_text_view = com.linecorp.live.R.id.sliding_text_view;
        public static final int slotListView = com.linecorp.live.R.id.slotListView;
        public static final int speakImage = com.linecorp.live.R.id.speakImage;
        public static final int start_image_view = com.linecorp.live.R.id.start_image_view;
        public static final int start_live_badge = com.linecorp.live.R.id.start_live_badge;
        public static final int start_name_view = com.linecorp.live.R.id.start_name_view;
        public static final int start_point_view = com.linecorp.live.R.id.start_point_view;
        public static final int start_result_view = com.linecorp.live.R.id.start_result_view;
        public static final int start_stream_view_count = com.linecorp.live.R.id.start_stream_view_count;
        public static final int sticker_filter_selector = com.linecorp.live.R.id.sticker_filter_selector;
        public static final int tabLayout = com.linecorp.live.R.id.tabLayout;
        public static final int tab_name = com.linecorp.live.R.id.tab_name;
        public static final int tabs = com.linecorp.live.R.id.tabs;
        public static final int tabsLayout = com.linecorp.live.R.id.tabsLayout;
        public static final int title = com.linecorp.live.R.id.title;
        public static final int toolbar = com.linecorp.live.R.id.toolbar;
        public static final int userName = com.linecorp.live.R.id.userName;
        public static final int viewPager = com.linecorp.live.R.id.viewPager;
        public static final int viewpager = com.linecorp.live.R.id.viewpager;

        private id() {
        }
    }
    public static final class ViewIds {
        public static final int backIcon = com.linecorp.live.R.id.backIcon;
        public static final int detailDes1View = com.linecorp.live.R.id.detailDes1View;
        public static final int detailDes2View = com.linecorp.live.R.id.detailDes2View;
        public static final int detailDesImageView = com.linecorp.live.R.id.detailDesImageView;
        public static final int detailImageView = com.linecorp.live.R.id.detailImageView;
        public static final int detailTitleView = com.linecorp.live.R.id.detailTitleView;
        public static final int gemCount = com.linecorp.live.R.id.gemCount;
        public static final int gemCurrentImage = com.linecorp.live.R.id.gemCurrentImage;
        public static final int gemImage = com.linecorp.live.R.id.gemImage;
        public static final int guest_image_0 = com.linecorp.live.R.id.guest_image_0;
        public static final int guest_image_1 = com.linecorp.live.R.id.guest_image_1;
        public static final int guest_image_2 = com.linecorp.live.R.id.guest_image_2;
        public static final int guest_image_3 = com.linecorp.live.R.id.guest_image_3;
        public static final int guest_image_gender_0 = com.linecorp.live.R.id.guest_image_gender_0;
        public static final int guest_image_gender_1 = com.linecorp.live.R.id.guest_image_gender_1;
        public static final int guest_image_gender_2 = com.linecorp.live.R.id.guest_image_gender_2;
        public static final int guest_image_gender_3 = com.linecorp.live.R.id.guest_image_gender_3;
        public static final int guest_image_layout = com.linecorp.live.R.id.guest_image_layout;
        public static final int item_host_country_icon = com.linecorp.live.R.id.item_host_country_icon;
        public static final int item_host_gender_icon = com.linecorp.live.R.id.item_host_gender_icon;
        public static final int item_host_level_icon = com.linecorp.live.R.id.item_host_level_icon;
        public static final int item_host_name = com.linecorp.live.R.id.item_host_name;
        public static final int item_thumbnail = com.linecorp.live.R.id.item_thumbnail;
        public static final int item_title = com.linecorp.live.R.id.item_title;
        public static final int item_type_text = com.linecorp.live.R.id.item_type_text;
        public static final int item_watching_icon = com.linecorp.live.R.id.item_watching_icon;
        public static final int item_watching_number = com.linecorp.live.R.id.item_watching_number;

        private ViewIds() {
        }
    }

    private R() {
    }
}
