package com.ef.easyfundraising;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int animDistance = 0x7f040033;

    public static int animDuration = 0x7f040034;

    public static int animInterpolator = 0x7f040035;

    public static int circleMargin = 0x7f0400d1;

    public static int circleRadius = 0x7f0400d2;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f060029;

    public static int colorPrimary = 0x7f060044;

    public static int efrBlue = 0x7f0600a5;

    public static int efrPink = 0x7f0600a6;

    public static int efrTeal = 0x7f0600a7;

    public static int efr_retailer_sheet_close_overlay_background = 0x7f0600a8;

    public static int grey = 0x7f0600b8;

    public static int ic_launcher_background = 0x7f0600bd;

    public static int ink100 = 0x7f0600c0;

    public static int ink300 = 0x7f0600c1;

    public static int ink400 = 0x7f0600c2;

    public static int ink500 = 0x7f0600c3;

    public static int macmillanIconBackground = 0x7f06028a;

    public static int success = 0x7f0603a9;

    public static int white = 0x7f0603bb;

    public static int yellow = 0x7f0603bd;
  }

  public static final class dimen {
    private dimen() {}

    public static int efr_dr_dismiss_padding = 0x7f0700a9;

    public static int efr_dr_dismiss_size = 0x7f0700aa;

    public static int efr_dr_dismiss_z = 0x7f0700ab;
  }

  public static final class drawable {
    private drawable() {}

    public static int activate_button = 0x7f080077;

    public static int alert_border = 0x7f080078;

    public static int background = 0x7f08007c;

    public static int bordered_image = 0x7f08007d;

    public static int button_badge = 0x7f080086;

    public static int button_badge_tick = 0x7f080087;

    public static int completed = 0x7f0800b2;

    public static int dismiss_button = 0x7f0800b9;

    public static int dr_alert_gradient_landscape = 0x7f0800ba;

    public static int dr_alert_gradient_portrait = 0x7f0800bb;

    public static int dr_alert_logo = 0x7f0800bc;

    public static int easy_f_icon = 0x7f0800bd;

    public static int efr_logo = 0x7f0800be;

    public static int favicon = 0x7f0800bf;

    public static int floating_action_button = 0x7f0800c2;

    public static int ic_action_name = 0x7f0800c5;

    public static int ic_clear_24px = 0x7f0800c9;

    public static int ic_clear_24px_white = 0x7f0800ca;

    public static int ic_small_notification = 0x7f0800d7;

    public static int ic_stat_name = 0x7f0800d8;

    public static int node_modules_reactnativepaper_src_assets_backchevron = 0x7f08011f;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080120;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080121;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080122;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080123;

    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 0x7f080124;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080125;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080126;

    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_colorcircle = 0x7f080127;

    public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_hsv_triangle_mask = 0x7f080128;

    public static int retailer_placeholder = 0x7f080136;

    public static int splash_icon = 0x7f08013d;

    public static int src_assets_images_androiddr_othersettingsallow = 0x7f08013e;

    public static int src_assets_images_androiddr_othersettingsdrenable = 0x7f08013f;

    public static int src_assets_images_androiddr_pixelsettingsallow = 0x7f080140;

    public static int src_assets_images_androiddr_pixelsettingsapps = 0x7f080141;

    public static int src_assets_images_androiddr_pixelsettingsdrenable = 0x7f080142;

    public static int src_assets_images_androiddr_samsungenhancedcontrols = 0x7f080143;

    public static int src_assets_images_androiddr_samsungenhancedstepone = 0x7f080144;

    public static int src_assets_images_androiddr_samsungenhancedsteptwo = 0x7f080145;

    public static int src_assets_images_androiddr_samsungsettingsallow = 0x7f080146;

    public static int src_assets_images_androiddr_samsungsettingsapps = 0x7f080147;

    public static int src_assets_images_androiddr_samsungsettingsdr = 0x7f080148;

    public static int src_assets_images_androiddr_samsungsettingsdrenable = 0x7f080149;

    public static int src_assets_images_androiddrfeedback_emoticons = 0x7f08014a;

    public static int src_assets_images_androidpermssion = 0x7f08014b;

    public static int src_assets_images_appleterms = 0x7f08014c;

    public static int src_assets_images_campaigncards_option1 = 0x7f08014d;

    public static int src_assets_images_campaigncards_option10 = 0x7f08014e;

    public static int src_assets_images_campaigncards_option11 = 0x7f08014f;

    public static int src_assets_images_campaigncards_option12 = 0x7f080150;

    public static int src_assets_images_campaigncards_option13 = 0x7f080151;

    public static int src_assets_images_campaigncards_option14 = 0x7f080152;

    public static int src_assets_images_campaigncards_option15 = 0x7f080153;

    public static int src_assets_images_campaigncards_option2 = 0x7f080154;

    public static int src_assets_images_campaigncards_option3 = 0x7f080155;

    public static int src_assets_images_campaigncards_option4 = 0x7f080156;

    public static int src_assets_images_campaigncards_option5 = 0x7f080157;

    public static int src_assets_images_campaigncards_option6 = 0x7f080158;

    public static int src_assets_images_campaigncards_option7 = 0x7f080159;

    public static int src_assets_images_campaigncards_option8 = 0x7f08015a;

    public static int src_assets_images_campaigncards_option9 = 0x7f08015b;

    public static int src_assets_images_changecausehero = 0x7f08015c;

    public static int src_assets_images_contentcontainercurveline_curveline1024 = 0x7f08015d;

    public static int src_assets_images_contentcontainercurveline_curveline375 = 0x7f08015e;

    public static int src_assets_images_contentcontainercurveline_curveline480 = 0x7f08015f;

    public static int src_assets_images_contentcontainercurveline_curveline768 = 0x7f080160;

    public static int src_assets_images_defaultefricon = 0x7f080161;

    public static int src_assets_images_dementiauklogo = 0x7f080162;

    public static int src_assets_images_dementiaukwelcomelogo = 0x7f080163;

    public static int src_assets_images_doncondonationreminder = 0x7f080164;

    public static int src_assets_images_donconreward = 0x7f080165;

    public static int src_assets_images_drenable_drenableaboutapp = 0x7f080166;

    public static int src_assets_images_drenable_tray = 0x7f080167;

    public static int src_assets_images_drguidetop = 0x7f080168;

    public static int src_assets_images_efrapp = 0x7f080169;

    public static int src_assets_images_efricon = 0x7f08016a;

    public static int src_assets_images_efriconmini = 0x7f08016b;

    public static int src_assets_images_efrlogo = 0x7f08016c;

    public static int src_assets_images_efrlogoink500 = 0x7f08016d;

    public static int src_assets_images_efrqricon = 0x7f08016e;

    public static int src_assets_images_examples_decorationmobile = 0x7f08016f;

    public static int src_assets_images_examples_decorationnonmobile = 0x7f080170;

    public static int src_assets_images_gpt198_circleslidefull = 0x7f080171;

    public static int src_assets_images_gpt198_circleslidehalf = 0x7f080172;

    public static int src_assets_images_ios_dr_success = 0x7f080173;

    public static int src_assets_images_logo_lockup = 0x7f080174;

    public static int src_assets_images_macmillanlogo = 0x7f080175;

    public static int src_assets_images_macmillanwelcomelogo = 0x7f080176;

    public static int src_assets_images_missingdonationpopupwallet = 0x7f080177;

    public static int src_assets_images_paymentcard_paymentcardmask = 0x7f080178;

    public static int src_assets_images_promocard = 0x7f080179;

    public static int src_assets_images_samsunginternet = 0x7f08017a;

    public static int src_assets_images_savethechildrenlogo = 0x7f08017b;

    public static int src_assets_images_savethechildrenwelcomelogo = 0x7f08017c;

    public static int src_assets_images_showmehowtoraise = 0x7f08017d;

    public static int src_assets_images_summaryplayback_circleslidegrey = 0x7f08017e;

    public static int src_assets_images_summaryplayback_circleslidewhite = 0x7f08017f;

    public static int success = 0x7f080180;
  }

  public static final class font {
    private font() {}

    public static int sofia_pro = 0x7f090000;

    public static int sofia_pro_light = 0x7f090001;

    public static int sofia_pro_medium = 0x7f090002;

    public static int sofia_pro_regular = 0x7f090003;

    public static int sofia_pro_semi_bold = 0x7f090004;
  }

  public static final class id {
    private id() {}

    public static int accelerate = 0x7f0a000e;

    public static int accelerateDecelerate = 0x7f0a000f;

    public static int anticipate = 0x7f0a0059;

    public static int anticipateOvershoot = 0x7f0a005a;

    public static int bottomBar = 0x7f0a0070;

    public static int cardRootView = 0x7f0a007c;

    public static int closeText = 0x7f0a0091;

    public static int completedContentContainer = 0x7f0a009e;

    public static int completedDescription = 0x7f0a009f;

    public static int completedDismiss = 0x7f0a00a0;

    public static int completedIcon = 0x7f0a00a1;

    public static int completedLogo = 0x7f0a00a2;

    public static int completedLogoBorder = 0x7f0a00a3;

    public static int completedRetailerLogo = 0x7f0a00a4;

    public static int completedRetailerName = 0x7f0a00a5;

    public static int completedRootView = 0x7f0a00a6;

    public static int completedTitle = 0x7f0a00a7;

    public static int contentContainer = 0x7f0a00af;

    public static int continueShoppingButton = 0x7f0a00b2;

    public static int continueShoppingText = 0x7f0a00b3;

    public static int ctaButton = 0x7f0a00b8;

    public static int ctaLoadingView = 0x7f0a00b9;

    public static int ctaText = 0x7f0a00ba;

    public static int decelerate = 0x7f0a00c1;

    public static int description = 0x7f0a00c6;

    public static int donationAmount = 0x7f0a00d5;

    public static int donationRootView = 0x7f0a00d6;

    public static int donationText = 0x7f0a00d7;

    public static int linear = 0x7f0a013d;

    public static int logo = 0x7f0a0140;

    public static int logoBorder = 0x7f0a0141;

    public static int overshoot = 0x7f0a01ab;

    public static int retailerLogo = 0x7f0a01d4;

    public static int retailerName = 0x7f0a01d5;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0043;

    public static int react_native_inspector_proxy_port = 0x7f0b0044;
  }

  public static final class layout {
    private layout() {}

    public static int alternative_donation_notification = 0x7f0d001c;

    public static int donation_notification = 0x7f0d0036;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {
    private string() {}

    public static int ADOBE_APP_ID = 0x7f110000;

    public static int accessibility_service_description = 0x7f11001c;

    public static int accessibility_service_summary = 0x7f11001d;

    public static int accessibility_service_title = 0x7f11001e;

    public static int all_done = 0x7f110029;

    public static int alternative_completed_description = 0x7f11002a;

    public static int alternative_completed_title = 0x7f11002b;

    public static int alternative_donation_title = 0x7f11002c;

    public static int app_name = 0x7f11002e;

    public static int asset_statements = 0x7f110030;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110059;

    public static int complete_purchase = 0x7f110084;

    public static int complete_purchase_redirect = 0x7f110085;

    public static int continue_shopping = 0x7f110087;

    public static int default_web_client_id = 0x7f11008b;

    public static int deliveryId = 0x7f11008c;

    public static int dismiss = 0x7f11008d;

    public static int donation_message_first_part = 0x7f11008e;

    public static int donation_message_second_part = 0x7f11008f;

    public static int dont_want_donation = 0x7f110090;

    public static int efr_dr_origin_tag = 0x7f110092;

    public static int facebook_app_id = 0x7f1100b3;

    public static int facebook_client_token = 0x7f1100b4;

    public static int fb_login_protocol_scheme = 0x7f1100b5;

    public static int firebase_database_url = 0x7f1100be;

    public static int gcm_defaultSenderId = 0x7f1100bf;

    public static int google_api_key = 0x7f1100c3;

    public static int google_app_id = 0x7f1100c4;

    public static int google_crash_reporting_api_key = 0x7f1100c5;

    public static int google_storage_bucket = 0x7f1100c6;

    public static int iterableData = 0x7f1100cf;

    public static int launchAction = 0x7f1100d0;

    public static int launchUrl = 0x7f1100d1;

    public static int messageId = 0x7f1100fc;

    public static int preferences = 0x7f11014a;

    public static int project_id = 0x7f11014c;

    public static int pushToken = 0x7f11014d;

    public static int tap_to_get_donation = 0x7f110170;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000e;

    public static int BaseSemiBold = 0x7f120124;

    public static int MiniLight = 0x7f120155;

    public static int MiniMedium = 0x7f120156;

    public static int MiniRegular = 0x7f120157;

    public static int MiniSemiBold = 0x7f120158;

    public static int PreminiMedium = 0x7f120167;

    public static int PreminiRegular = 0x7f120168;

    public static int SplashTheme = 0x7f1201be;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] JumpingDotsView;

    public static int JumpingDotsView_animDistance;

    public static int JumpingDotsView_animDuration;

    public static int JumpingDotsView_animInterpolator;

    public static int JumpingDotsView_circleMargin;

    public static int JumpingDotsView_circleRadius;

    static {
      styleable.JumpingDotsView = new int[] { 
        attr.animDistance, attr.animDuration,
        attr.animInterpolator, attr.circleMargin,
        attr.circleRadius };
      styleable.JumpingDotsView_animDistance = 0;
      styleable.JumpingDotsView_animDuration = 1;
      styleable.JumpingDotsView_animInterpolator = 2;
      styleable.JumpingDotsView_circleMargin = 3;
      styleable.JumpingDotsView_circleRadius = 4;
    }
  }

  public static final class xml {
    private xml() {}

    public static int accessibilityservice = 0x7f140000;

    public static int network_security_config = 0x7f140002;
  }
}
