/*
 * Holds the app's shared constants: broadcast action strings, folder and file naming, preference
 * keys with their default values, activity and permission request codes, and the numeric codes for
 * photo info types and categories. Most are final, but the GCM project number and the thumbnail
 * setting fields are plain static fields that can be reassigned.
 */
package kr.co.mitetia.photoapp.common;

public class Constants {

    // 브로드캐스트 메세지
    public static final String BROADCAST_ACTION_FILE_SAVED = "kr.co.mitetia.photo.file_saved";
    public static final String BROADCAST_ACTION_UPLOADED = "kr.co.mitetia.photo.uploaded";
    public static final String BROADCAST_ACTION_UPLOAD_REQUEST = "kr.co.mitetia.photo.upload";
    /**
     * Unlike the broadcast actions, this field is not final.
     */
    public static String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    // 고정상수
    public static final String PHOTO_DATETIME_PATTERN = "yyyyMMdd_HHmmss";
    public static final String PHOTO_EXTENSION = ".jpg";
    /**
     * A relative path; the original and thumbnail folder names below are distinct directory names.
     */
    public static final String DIR_PATH = "Android/media";
    public static final String DIR_ORIGIN = "공무달인";
    public static final String DIR_THUMB = "공무달인-썸네일";
    public static final int CAMERAVIEW_WIDTH = 500;
    public static final String PROFILE_DEFAULT_NAME = "터치해서 이름을 입력하세요";
    public static final String PROFILE_DEFAULT_TASK = "터치해서 담당 업무를 입력하세요";
    public static final String GONGJONG_IRON_TITLE = "철근콘크리트공사";

    public static final String PAGE_TYPE_LOC1 = "loc1";
    public static final String PAGE_TYPE_LOC2 = "loc2";
    public static final String PAGE_TYPE_SPACE = "space";
    public static final String PAGE_TYPE_LINE = "line";
    public static final String PAGE_TYPE_COUNT = "count";
    public static final String PAGE_TYPE_MM = "mm";

    /**
     * Categories are numbered in a row from 0 to 4.
     */
    public static final int PAGE_CATE_GICHO = 0;
    public static final int PAGE_CATE_BYUK = 1;
    public static final int PAGE_CATE_GIDOONG = 2;
    public static final int PAGE_CATE_BO = 3;
    public static final int PAGE_CATE_SLAB = 4;

    public static final int BOTTOM_RIGHT = 2;

    public static final String UPLOAD_BY_MODE_USER_CAMERA = "USER_CAMERA";
    public static final String UPLOAD_BY_MODE_USER_GALLERY = "USER_GALLERY";
    public static final String UPLOAD_BY_MODE_SETTING_MANUALLY = "USER_SETTINGPAGE";
    public static final String UPLOAD_BY_MODE_NETWORK_CHANGE = "NETWORK_CHANGE";

    public static final String RESOLUTION_TYPE_ORIGINAL = "original";
    public static final String RESOLUTION_TYPE_THUMB = "thumb";

    // Setting - Auto Thumb
    public static int THUMB_SAVE_MANUAL = 2;
    public static int THUMB_SAVE_AUTO = 1;
    public static int THUMB_UPLOAD_WIFI_ONLY = 1;
    public static int THUMB_UPLOAD_LTE = 2;
    public static String THUMB_SAVE = "ThumbSave";
    /**
     * The default is copied when the class is initialised, so reassigning THUMB_SAVE_MANUAL later
     * leaves it at 2; the same holds for THUMB_UPLOAD_DEFAULT, which stays at 1.
     */
    public static int THUMB_SAVE_DEFAULT = THUMB_SAVE_MANUAL;
    public static String THUMB_UPLOAD = "ThumbUpload";
    public static int THUMB_UPLOAD_DEFAULT = THUMB_UPLOAD_WIFI_ONLY;


    // 리퀘스트 코드
    public static final int REQCODE_POPUPLIST = 1;
    public static final int REQCODE_IRON_VIEWPAGER = 2;
    public static final int REQCODE_SIGNUP = 3;
    public static final int REQCODE_OPENGALLERY = 4;
    public static final int REQCODE_CAMERA = 5;
    public static final int REQCODE_RESOLUTION = 6;
    public static final int REQCODE_RESOLUTION_THUMB = 7;
    public static final int REQCODE_FIND_IDPASS = 8;
    public static final int REQCODE_SETTING = 9;

    //퍼미션 체크
    public static final int REQCODE_PERMISSION_CAMERA = 10;
    public static final int REQCODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 11;
    public static final int REQCODE_PERMISSION_CAMERA_AND_STORAGE = 12;
    public static final int REQCODE_PERMISSION_CAMERA_FOR_SETTING = 14;

    // 리퀘스트 결과값
    public static final int RESULT_CODE_YES = 1;
    public static final int RESULT_CODE_NO = 2;

    // SharedPref 이름
    public static final String PREF_NAME = "kr.co.mitetia.photoapp";

    // 인트로 셋업 설정값
    public static final String PREF_INTRO_PASSED = "intro_passed";
    public static final String PREF_PROP_INTRO_DESKTOP_PASSED = "intro_desktop_passed";

    // 카메라 및 썸네일 해상도
    public static final String PREF_PROP_CAMERA_RESOLUTION_HEIGHT = "camera_resolution_height";
    public static final String PREF_PROP_CAMERA_RESOLUTION_WIDTH = "camera_resolution_width";
    public static final String PREF_PROP_THUMB_RESOLUTION_HEIGHT = "thumb_resolution_height";
    public static final String PREF_PROP_THUMB_RESOLUTION_WIDTH = "thumb_resolution_width";

    // 갤러리 프래그먼트 세팅
    public static final int PHOTOGRID_DEFAULT_WIDTH = 160;
    public static final int PHOTOGRID_RESIZE_WIDTH = 20;
    public static final int PHOTOGRID_MAX_WIDTH = 280;
    public static final String PREF_PROP_PHOTOGRID_WIDTH = "photogrid_width";

    public static final boolean PHOTOGRID_PORTRAIT_MODE = false;
    public static final String PREF_PROP_PHOTOGRID_PORTRAIT_MODE = "photogrid_portrait_mode";

    public static final String PREF_PROP_PHOTOGRID_POSITION = "photogrid_position";

    // 썸네일 해상도 기본값
    public static final int THUMB_RESOLUTION_DEFAULT_WIDTH = 1000;
    public static final int THUMB_RESOLUTION_DEFAULT_HEIGHT = 670;

    // 자동로그인 Setting
    public static final String PREF_PROP_AUTOLOGIN = "autologin";

    // 데스크탑 Setting
    public static final String PREF_PROP_DESKTOP_INSTALLED = "desktopInstalled";
    public static final String PREF_PROP_APP_HELP_DESKTOP_URL = "appHelpDesktopUrl";
    public static final String PREF_PROP_APP_HELP_DESKTOP_URL_SHOW = "appHelpDesktopUrlShow";

    // 로그인 -> 비밀번호 찾기
    public static final int MODE_CHECK_MOBILE_IN_LOGINPAGE = 4;
    public static final int MODE_SEND_TEMP_PASS = 5;

    // 로그인 -> 클라우드 로그인 에러 코드
    public static final int LOGIN_CLOUDUSER_NOT_FOUND = 101;

    // 로그인 페이지용 클라이언트명
    public static final String LOGIN_CLIENT = "mobile";

    // POPUPLIST ITEM SETTING PREF KEY
    public static final String PREF_PROP_POPUPLIST_GONGJONGS = "gongjongs";
    public static final String PREF_PROP_POPUPLIST_LOCATIONS = "locations";
    public static final String PREF_PROP_POPUPLIST_CONSTNMS = "constnms";
    public static final String PREF_PROP_POPUPLIST_MEMOS = "memos";

    /**
     * The codes are not declared in numeric order: constnm is 0, gongjong 1, location 2, memo 3
     * and subfolder 4.
     */
    public static final int PHOTOINFO_TYPE_GONGJONG = 1;
    public static final int PHOTOINFO_TYPE_LOCATION = 2;
    public static final int PHOTOINFO_TYPE_CONSTNM = 0;
    public static final int PHOTOINFO_TYPE_MEMO = 3;
    public static final int PHOTOINFO_TYPE_SUBFOLDER = 4;

    //팝업리스트 PREF KEY
    public static final String PREF_PROP_DATE = "date";
    /**
     * These singular keys equal the getColumn strings of the matching Specs classes, "gongjong"
     * through "subfolder".
     */
    public static final String PREF_PROP_GONGJONG = "gongjong";
    public static final String PREF_PROP_LOCATION = "location";
    public static final String PREF_PROP_CONSTNM = "constnm";
    public static final String PREF_PROP_MEMO = "memo";
    public static final String PREF_PROP_SUBFOLDER = "subfolder";
    public static final String PREF_PROP_THUMB = "thumb";
    public static final String PREF_PROP_ORIGIN = "origin";

}
