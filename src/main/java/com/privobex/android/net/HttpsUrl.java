/*
 * Holds the endpoint addresses the app calls. Each one is built when the class is initialised by
 * joining a path onto one of four base addresses. Constants named URL_ mostly extend
 * URL_gh_privobex, the numbered urlNN fields mostly extend url, and the push-related ones extend
 * urlDemo. Many addresses end with a query parameter that has no value, such as tourID=, so the
 * caller must append the value.
 */
package com.privobex.android.net;

public class HttpsUrl {

    /**
     * Prefix for most URL_ constants and also for url03 and url51.
     */
    public static final String URL_gh_privobex = "https://gh.tourguide.example/";
    public static final String URL_privobex_store = "http://shop.tourstore.example/";
    /**
     * Prefix for the numbered urlNN fields except url03 and url51.
     */
    public static final String url = "http://apps.tourbooking.example/api/";
    /**
     * Prefix for HUB_URL and URL_Singal_DeleteDevice.
     */
    public static final String urlDemo = "http://demo.pushserver.example/";

    public static final String URL_UpdateRegistrationId = URL_gh_privobex + "TouristApi/UpdateRegistrationId";

    public static final String URL_SendInfomation = URL_gh_privobex + "SendInfomationApi_Lv/SendInfomation";

    public static final String URL_GetInfomation = URL_gh_privobex + "SendInfomationApi_Lv/GetInfomation";

    /**
     * A complete address on its own host, not built from any base.
     */
    public static final String URL_Capture_add_tuan = "http://sys.tourcapture.example/api/index.php";
    public static final String URL_ModifyIsRead = URL_gh_privobex + "SendInfomationApi_Lv/ModifyIsRead";

    public static final String URL_GetTouristStatus = URL_gh_privobex + "LotteryPeopleApi/GetTouristStatus";

    public static final String URL_GetTouristLocation = URL_gh_privobex + "Locationapi/GetGuideLocation";

    public static final String URL_SaveGallay = URL_gh_privobex + "TouristApi_Lv/SaveGallay";

    public static final String URL_GetGallery = URL_gh_privobex + "TouristApi_Lv/GetGallery";

    public static final String URL_GetGalleryDetails = URL_gh_privobex + "TouristApi_Lv/GetGalleryDetails";

    public static final String URL_GetCmImages = URL_gh_privobex + "fileapi/GetCmImages";

    public static final String URL_GetLotteryContent = URL_gh_privobex + "ActivityApi/GetLotteryContent";

    public static final String URL_GetTourImagesHistory = URL_gh_privobex + "TouristApi_Lv/GetTourImagesHistory";
    public static final String HUB_URL = urlDemo + "pushmanager/push";

    public static final String URL_GetActivityList_InProcess = URL_gh_privobex + "ActivityApi/GetActivityList_InProcess";

    public static final String URL_MuchImages = URL_gh_privobex + "fileapi/add";

    public static final String URL_getversion = URL_gh_privobex + "AppVersionapi/GetTouristVersion";

    public static final String URL_gettourInfo = URL_gh_privobex + "punchapi/gettourInfo";

    public static final String URL_AddDevice = URL_gh_privobex + "Device_Lv/AddDevice";

    public static final String url_getPush = URL_gh_privobex + "Device_Lv/Getpushlist";

    public static final String URL_DeleteDevice = URL_gh_privobex + "Device_Lv/DeleteDevice";

    public static final String URL_Singal_DeleteDevice = urlDemo + "pushmanager/message/DeleteDevice";

    public static final String URL_gettourimages = URL_gh_privobex + "touristapi_lv/gettourimages";

    public static final String URL_GetShowList = URL_gh_privobex + "ReferralInfoApi/GetShowList";
    public static final String URL_huifang = URL_gh_privobex + "home/TicketSurvey";

    public static final String URL_LocationapiAdd = URL_gh_privobex + "Locationapi/Add";
    public static final String URL_LOCATION_API = URL_gh_privobex + "Locationapi/";
    public static final String URL_PostWinning = URL_gh_privobex + "LotteryPeopleApi/PostWinning";
    /**
     * Absolute download address of the APK, including its port.
     */
    public static final String DOWN_UPDATA = "https://www.apkhost.example:8081/app/android/tourapp/apk/tourapp.apk";

    /**
     * These fields are static but not final, so other code can assign a new address. Each one is
     * computed once, from the base strings, when HttpsUrl is initialised.
     */
    public static String url01 = url + "doRegister.php";
    public static String url02 = url + "GetTopBanner.php?Type=Banner";
    /**
     * Built on URL_gh_privobex rather than url, unlike the fields around it.
     */
    public static String url03 = URL_gh_privobex + "TouristApi/SaveGallay?Type=Category";
    public static String url04 = url + "GetTour.php?action=GetPayMethod";
    /**
     * Ends with an empty categoryID, so the caller appends the id: url05 + 3 gives url +
     * "GetTour.php?action=Search&categoryID=3".
     */
    public static String url05 = url + "GetTour.php?action=Search&categoryID=";
    public static String url06 = url + "GetTour.php?action=GetLeaflet&tourID=";
    public static String url07 = url + "GetBookingTerms.php";

    public static String url08 = url + "GetTour.php?action=CanEnrol&tourID=";
    public static String url09 = url + "GetTour.php?action=GetDate&tourID=";
    public static String url10 = url + "GetTour.php?action=EnrolPerson&tourID=";
    public static String url11 = url + "GetTour.php?action=EnrolPackage&tourID=";
    public static String url12 = url + "GetTour.php?action=RoomRule&tourID=";
    public static String url13 = url + "GetTour.php?action=Insurance&tourID=";
    public static String url14 = url + "GetTour.php?action=Pickup&tourID=";
    public static String url141 = url + "GetTour.php?action=GetDiscount&tourID=";
    public static String url142 = url + "GetTour.php?action=GetOptionalItem&tourID=";
    /**
     * typeID is fixed at 1 here, while url41 leaves typeID for the caller to append.
     */
    public static String url15 = url + "doBookTour.php?typeID=1";
    public static String url16 = url + "GetTour.php?action=GetPackageDate";
    public static String url17 = url + "GetTour.php?action=GetMaxPackageDate";
    public static String url18 = url + "doBookPackage.php";

    public static String url19 = url + "GetOrderInfo.php?action=Search";
    public static String url20 = url + "GetFerry.php?action=GetInfo";
    public static String url21 = url + "GetFerry.php?action=GetDepartDate";
    public static String url22 = url + "GetFerry.php?action=GetReturnDate&departDate=";
    /**
     * Ends at action=, so the caller supplies the action name and any further parameters.
     */
    public static String url23 = url + "GetFerry.php?action=";
    public static String url24 = url + "GetFerry.php?action=GetPrice&departDate=";
    public static String url25 = url + "doBookFerry.php";

	/* 酒店 */

    public static String url26 = url + "GetHotel.php?action=GetDistrict";
    public static String url27 = url + "GetHotel.php?action=Search&districtID=";
    public static String url28 = url + "GetHotel.php?action=Detail&hotelID=";
    public static String url29 = url + "GetHotel.php?action=GetStayDate&hotelID=";
    public static String url30 = url + "GetHotel.php?action=GetRoomPrice&hotelID=";
    public static String url31 = url + "doBookHotel.php";

    public static String url32 = url + "doUpload.php";
    /**
     * The "?&" sequence puts an empty parameter before action, and the booking id is appended
     * last.
     */
    public static String url33 = url + "GetOrderInfo.php?&action=Detail&bookingID=";
    /**
     * Ends with &, so the caller appends further name=value pairs.
     */
    public static String url34 = url + "GetTour.php?action=Search&categoryID=-1&";
    public static String url35 = url + "GetTour.php?action=GetDayNo";
    public static String url36 = url + "GetHotel.php?action=GetRate";
    public static String url37 = url + "GetHotel.php?action=GetPriceRange";
    public static String url38 = url + "GetTour.php?action=CheckMember&applicantPhone=";
    public static String url39 = url + "GetOrderInfo.php?action=Upload";
    public static String url40 = url + "doBookHotel.php?action=Update";

    public static  String url41 = url + "doBookTour.php?typeID=";
    public static  String url42 = url + "GetTopBanner.php?Type=Ads";
    public static  String url43 = url + "GetOrderInfo.php?action=Payment&bookingID=";
    public static  String url440 = url + "GetTour.php?action=GetSpecialDate";
    public static  String url44 = url + "GetTour.php?action=Special&date=";

    public static String url45 = url + "GetTour.php?action=GetDistrict";
    public static String url46 = url + "GetVersion.php";
    public static String url47 = url + "GetOrderMessage.php";
    /**
     * Every filter is preset to -1 except tourNo, which the caller appends.
     */
    public static String url49 = url + "GetTour.php?action=Search&categoryID=-1&dayNo=-1&districtID=-1&tourID=-1&date=-1&tourNo=";
    public static String url50 = url + "GetTour.php?action=Search&tourIDList=";
    public static String url51 = URL_gh_privobex + "TouristApi/GetHomeAd";


}
