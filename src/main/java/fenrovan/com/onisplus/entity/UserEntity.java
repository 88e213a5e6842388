/*
 * Profile of one user: id, employee name, phone number, and goods class code and name.
 * UserActivity reads it from GetUserInformation, edits the name, phone and class, and sends it
 * back with UpdateUser.
 */
package fenrovan.com.onisplus.entity;

import com.google.gson.annotations.SerializedName;

public class UserEntity {

    /**
     * The JSON key is "userID" both when reading and when writing; the other fields use their own
     * names.
     */
    @SerializedName("userID")
    private int userId;
    private String empName, phoneNum, classCode, className;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
