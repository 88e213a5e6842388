/*
 * Holds the signed-in user's and store's data, with Gson annotations mapping JSON keys to fields.
 * Each field marked @Expose also carries a @SerializedName giving its exact JSON key. username,
 * empName, isVatPayer and classCode have neither, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation skips them and they get values only through their setters.
 */
package fenrovan.com.onisplus.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {

    private String username;
    public void setUsername(String username){
        this.username = username;
    }
    public String getUsername(){
        return username;
    }

    @Expose
    @SerializedName("storeId")
    private int storeId;
    public void setStoreId(int storeId){
        this.storeId = storeId;
    }
    public int getStoreId(){
        return storeId;
    }

    @Expose
    @SerializedName("regnum")
    private String regnum;
    public void setRegnum(String regnum){
        this.regnum = regnum;
    }
    public String getRegnum(){
        return regnum;
    }

    @Expose
    @SerializedName("storeName")
    private String storeName;
    public void setStoreName(String storeName){
        this.storeName = storeName;
    }
    public String getStoreName(){
        return storeName;
    }

    @Expose
    @SerializedName("isLicensed")
    private boolean isLicensed;
    public void setIsLicensed(boolean isLicensed){
        this.isLicensed = isLicensed;
    }
    public boolean getIsLicensed(){
        return isLicensed;
    }

    @Expose
    @SerializedName("android")
    private String android;
    public void setAndroid(String android){
        this.android = android;
    }
    public String getAndroid(){
        return android;
    }

    /**
     * The JSON key is userID with a capital ID while the field is userId, so renaming the field
     * leaves the wire name unchanged but editing the annotation changes it.
     */
    @Expose
    @SerializedName("userID")
    private int userId;
    public void setUserId(int userId){
        this.userId = userId;
    }
    public int getUserId(){
        return userId;
    }

    @Expose
    @SerializedName("token")
    private String token;
    public void setToken(String token){
        this.token = token;
    }
    public String getToken(){
        return token;
    }

    @Expose
    @SerializedName("phoneNum")
    private String phoneNum;
    public void setPhoneNum(String phoneNum){
        this.phoneNum = phoneNum;
    }
    public String getPhoneNum(){
        return phoneNum;
    }

    private String empName;
    public String getEmpName() {
        return empName;
    }
    public void setEmpName(String empName) {
        this.empName = empName;
    }


    /**
     * A boolean here while StoreData keeps its isVatPayer as an int, so values moved between the
     * two need a conversion.
     */
    private boolean isVatPayer;
    public boolean isVatPayer() {
        return isVatPayer;
    }
    public void setVatPayer(boolean vatPayer) {
        isVatPayer = vatPayer;
    }

    private String classCode;
    public String getClassCode() {
        return classCode;
    }
    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    @Expose
    @SerializedName("updateInfoText")
    private String updateInfoText;
    public String getUpdateInfoText() {
        return updateInfoText;
    }

    public void setUpdateInfoText(String updateInfoText) {
        this.updateInfoText = updateInfoText;
    }
}
