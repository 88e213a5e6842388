/*
 * Declares the server's REST endpoints for Retrofit, which builds an implementation at run time
 * through ServerUtil.getService. Each method pairs an HTTP verb with a path made from one of the
 * path constants plus any {name} placeholders, filled from the matching @Path arguments, and a
 * @Body object is serialised as the request body. Every method returns an unstarted
 * Call<ResponseData>; a caller runs it once, for example by enqueueing a ServerResponse that
 * forwards the result to its parent.
 */
package fenrovan.com.onisplus.utils;

import fenrovan.com.onisplus.entity.CheckMerchant;
import fenrovan.com.onisplus.entity.FeedBack;
import fenrovan.com.onisplus.entity.LoginData;
import fenrovan.com.onisplus.entity.MostSaleTanData;
import fenrovan.com.onisplus.entity.PutSale;
import fenrovan.com.onisplus.entity.RegisterData;
import fenrovan.com.onisplus.entity.ResponseData;
import fenrovan.com.onisplus.entity.SaleData;
import fenrovan.com.onisplus.entity.StoreData;
import fenrovan.com.onisplus.entity.TransactionFilter;
import fenrovan.com.onisplus.entity.UserChangePasswordData;
import fenrovan.com.onisplus.entity.UserEntity;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface Service {

    /**
     * Interface fields are implicitly public static final compile-time constants, which is what
     * lets the annotations below use them and join them with placeholder text. Every constant
     * ending in "/" is followed by placeholders in its annotation; every other constant is used as
     * the whole path.
     */
    String API_GET_DISTRICT = "/api/District/Districts";
    String API_STORE_INFORMATION = "/api/Store/GetStoreInformation/";
    String API_CHECK_REGISTER = "/api/Store/CheckRegnum/";
    String API_CHECK_REGISTER_COMPANY = "/api/Store/CheckRegnumOnis/";
    /**
     * A few paths, such as this one, sit directly under the host root rather than under /api.
     */
    String API_DELETE_MERCHANT_ID = "/deleteMerchantId/";
    String API_INSERT_STORE = "/api/Store/InsertPlusStore";
    String API_UPDATE_STORE = "/api/Store/UpdatePlusStore";
    String API_GET_MERCHANT_ID = "/GetMerchantId";
    String API_MERCHANT = "/InsertMerchant";
    String API_CHECK_MERCHANT_ID = "/checkMerchant/";
    String API_INSERT_FEEDBACK = "/api/FeedBack/InsertFeedBack";
    String API_INSERT_LICENSE_BY_QR_CODE = "/api/License/InsertLicenseByQrCode/";
    String API_LICENSE_CONFIRM_NUMBER = "/api/License/SendConfirmNum/";
    String API_LICENSE_APPROVE_CONFIRM_NUMBER = "/api/License/ApproveConfirmNum/";
    String API_LICENSE_DURATION = "/api/License/getDuration";
    String API_LICENSE_MOBILE = "/api/License/LicenseMobile/";
    String API_USER_CHECK_PHONE = "/api/User/CheckPhoneNum/";
    String API_REST_PASSWORD = "/api/User/ResetPassword/";
    String API_USER_INFORMATION = "/api/User/GetUserInformation/";
    String API_LOGIN = "/Login/Login/LoginPlus";
    String API_LOGOUT = "/Login/Login/Logout";
    String API_PRINT_BILL = "/api/SalePlus/printBill/";
    String API_USER_CHANGE_PASSWORD = "/api/User/ChangePassword";
    String API_DELETE_CATEGORY = "/api/Inventory/DeleteCategory/";
    String API_GET_CATEGORIES = "/api/Inventory/GetCategories";
    String API_GET_CATEGORY = "/api/Inventory/GetCategory/";
    String API_INSERT_CATEGORY = "/api/Inventory/InsertCategory/";
    String API_UPDATE_CATEGORY = "/api/Inventory/UpdateCategory/";
    String API_GET_INVENTORY = "/api/Inventory/GetInventory/";
    String API_GET_INVENTORY_LIST = "/api/Inventory/GetInventoryList";
    String API_GET_BY_CAT_ID = "/api/Inventory/GetInventoryByCatId/";
    String API_DELETE_INVENTORY = "/api/Inventory/DeleteInventory/";
    String API_INSERT_UPDATE_INVENTORY = "/api/Inventory/InsertUpdateInventory";
    String API_SALES = "/api/SalePlus/sales";
    String API_GET_SALE_LIST_ALL = "/api/SalePlus/getsalelistall";
    String API_GET_SALE_DETAIL_LIST = "/api/SalePlus/getsaledetail/";
    String API_GOOD_CLASS_LIST = "/api/GoodsClass/GoodsClasslist";
    String API_RETURN = "/api/Returns/PlusReturnSale/";
    String API_USER_DATAS = "/api/User/CheckUserInfo/";
    String API_GET_USERS = "/api/User/GetAllUsers/";
    String API_USER_UPDATE = "/api/User/UpdatePlusUser";
    String API_GET_STOCK = "/api/Report/stock";
    String API_PUT_SALE = "/api/Report/sale";
    String API_PUT_DASHBOARD = "/api/Report/saledashboard";
    String API_MOST_SALE_TAN = "/MostSaleTan";

    @GET(API_LICENSE_DURATION)
    Call<ResponseData> getDuration();

    /**
     * Placeholders are filled by name, so LicenseMobile("user1", "500", 2) sends POST
     * /api/License/LicenseMobile/user1/500/2, the int written as its decimal text.
     */
    @POST(API_LICENSE_MOBILE + "{username}/{amount}/{type}")
    Call<ResponseData> LicenseMobile(
            @Path("username") String username,
            @Path("amount") String amount,
            @Path("type") int type
    );

    /**
     * Retrofit URL-encodes path values, so a confirmNum containing "/" becomes %2F and stays one
     * segment instead of adding a level; a null value makes Retrofit throw
     * IllegalArgumentException before any request is sent.
     */
    @POST(API_LICENSE_APPROVE_CONFIRM_NUMBER + "{username}/{confirmNum}")
    Call<ResponseData> ApproveConfirmNum(
            @Path("username") String username,
            @Path("confirmNum") String confirmNum
    );

    @POST(API_LICENSE_CONFIRM_NUMBER + "{username}/{phoneNum}")
    Call<ResponseData> SendConfirmNum(
            @Path("username") String username,
            @Path("phoneNum") String phoneNum
    );

    @POST(API_INSERT_LICENSE_BY_QR_CODE + "{amount}")
    Call<ResponseData> InsertLicenseByQrCode(
            @Path("amount") String amount
    );

    /**
     * A null body argument is rejected by Retrofit with IllegalArgumentException; otherwise the
     * object is turned into the request body by the Retrofit client's converter.
     */
    @POST(API_INSERT_FEEDBACK)
    Call<ResponseData> InsertFeedBack(
            @Body FeedBack feedBack
    );

    @PUT(API_CHECK_MERCHANT_ID + "{merchantId}/{posId}")
    Call<ResponseData> checkMerchant(
            @Path("merchantId") String merchantId,
            @Path("posId") String posId
    );

    @PUT(API_DELETE_MERCHANT_ID + "{merchantId}/{posId}")
    Call<ResponseData> deleteMerchant(
            @Path("merchantId") String merchantId,
            @Path("posId") String posId
    );

    @PUT(API_MERCHANT)
    Call<ResponseData> InsertMerchant(
            @Body CheckMerchant CheckMerchant
    );

    @PUT(API_GET_MERCHANT_ID)
    Call<ResponseData> GetMerchantId();

    /**
     * GET requests carry no body, so every input of this and the other GET methods travels in the
     * path.
     */
    @GET(API_STORE_INFORMATION + "{storeid}")
    Call<ResponseData> GetStoreInformation(
            @Path("storeid") int storeid
    );

    @POST(API_LOGIN)
    Call<ResponseData> getLogin(
            @Body LoginData loginData
    );

    @PUT(API_LOGOUT)
    Call<ResponseData> Logout();

    @GET(API_PRINT_BILL + "{saleid}")
    Call<ResponseData> printBill(
            @Path("saleid") int saleid
    );

    @PUT(API_CHECK_REGISTER + "{regNum}")
    Call<ResponseData> CheckRegister(
            @Path("regNum") String regNum
    );

    @PUT(API_CHECK_REGISTER_COMPANY + "{regNum}")
    Call<ResponseData> CheckRegisterCompany(
            @Path("regNum") String regNum
    );

    @PUT(API_INSERT_STORE)
    Call<ResponseData> CreateUser(
            @Body RegisterData registerData
    );

    @PUT(API_UPDATE_STORE)
    Call<ResponseData> UpdateStore(
            @Body StoreData storeData
    );


    @GET(API_USER_CHECK_PHONE + "{phoneNum}")
    Call<ResponseData> CheckPhoneNumber(
            @Path("phoneNum") String phoneNum
    );

    @POST(API_REST_PASSWORD + "{username}")
    Call<ResponseData> ResetPassword(
            @Path("username") String username
    );

    @GET(API_GET_DISTRICT)
    Call<ResponseData> getDistrict();

    @POST(API_USER_CHANGE_PASSWORD)
    Call<ResponseData> ChangePassword(
            @Body UserChangePasswordData userChangePasswordData
    );

    @PUT(API_DELETE_CATEGORY + "{categoryId}")
    Call<ResponseData> DeleteCategory(@Path("categoryId") int categoryId);

    @POST(API_GET_CATEGORIES)
    Call<ResponseData> GetCategories();

    @POST(API_GET_CATEGORY + "{catId}")
    Call<ResponseData> GetCategory(@Path("catId") int categoryId);

    /**
     * A category name with spaces is sent percent-encoded, for example "Green tea" becomes
     * Green%20tea in the last segment.
     */
    @PUT(API_INSERT_CATEGORY + "{catName}")
    Call<ResponseData> InsertCategory(@Path("catName") String catName);

    @PUT(API_UPDATE_CATEGORY + "{catId}/{catName}")
    Call<ResponseData> UpdateCategory(@Path("catId") int categoryId,
                                      @Path("catName") String catName);

    @GET(API_GET_INVENTORY + "{barcode}")
    Call<ResponseData> GetInventory(@Path("barcode") String barcode);

    @POST(API_GET_INVENTORY_LIST)
    Call<ResponseData> GetInventoryList();

    @GET(API_GET_BY_CAT_ID + "{catid}")
    Call<ResponseData> GetInventoryByCatId(@Path("catid") int catid);

    /**
     * DELETE, with the {invUserId} placeholder filled from invId.
     */
    @DELETE(API_DELETE_INVENTORY + "{invUserId}")
    Call<ResponseData> DeleteInventory(@Path("invUserId") int invId);

    @Multipart
    @PUT(API_INSERT_UPDATE_INVENTORY)
    Call<ResponseData> InsertInventory(
            @Part("invString") RequestBody invString,
            @Part MultipartBody.Part file
    );

    @POST(API_SALES)
    Call<ResponseData> Sales(
            @Body SaleData saleData
    );

    /**
     * A PUT, with the filter object sent as the request body rather than as path values.
     */
    @PUT(API_GET_SALE_LIST_ALL)
    Call<ResponseData> getTransactionList(
            @Body TransactionFilter filter
    );

    @GET(API_GET_SALE_DETAIL_LIST + "{saleNum}")
    Call<ResponseData> getTransactionDetailList(
            @Path("saleNum") String saleNum
    );

    @GET(API_GOOD_CLASS_LIST)
    Call<ResponseData> getGoodsClass();

    /**
     * The two values form the last two segments, for example returns("S1", "X9") fetches
     * /api/Returns/PlusReturnSale/S1/X9.
     */
    @GET(API_RETURN + "{slsnum}/{imei}")
    Call<ResponseData> returns(@Path("slsnum") String slsnum, @Path("imei") String imei);

    @GET(API_USER_DATAS + "{userId}")
    Call<ResponseData> GetUserDatas(@Path("userId") int userId);

    @GET(API_USER_INFORMATION + "{userId}")
    Call<ResponseData> GetUserInformation(@Path("userId") int userId);

    @POST(API_GET_USERS + "{regnum}")
    Call<ResponseData> GetUsers(@Path("regnum") String regnum);

    @PUT(API_USER_UPDATE)
    Call<ResponseData> UpdateUser(@Body UserEntity userData);

    @GET(API_GET_STOCK)
    Call<ResponseData> getStockList();

    @PUT(API_PUT_SALE)
    Call<ResponseData> getSale(
            @Body PutSale putSale
    );

    @PUT(API_PUT_DASHBOARD)
    Call<ResponseData> getSaleDashboard();

    /**
     * Like every method here, the returned Call can be executed or enqueued only once; a second
     * run throws IllegalStateException, so a retry needs clone().
     */
    @POST(API_MOST_SALE_TAN)
    Call<ResponseData> MostSaleTan(
            @Body MostSaleTanData mostSaleTanData
    );
}
