/*
 * Holds one victim record that Gson fills from JSON. Each field is bound by @SerializedName to a
 * key with the same spelling and has a plain getter and setter. Keys missing from the JSON leave
 * ints at 0 and Strings at null. The victims list screen reads Id_Number, Hometown, Status and
 * Victim_CreateTime from it.
 */
package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

public class VictimModel {

    /**
     * Numeric ids for the record, its user and its safehouse. An absent key reads as 0, the same
     * as a real 0. Fields have package access, so code in this package can set them without the
     * setters.
     */
    @SerializedName("Vic_Id")
    int Vic_Id;

    @SerializedName("User_Id")
    int User_Id;

    @SerializedName("SH_Id")
    int SH_Id;

    @SerializedName("Name")
    String Name;

    /**
     * Age is an int, while Height and Weight are kept as text and come back exactly as sent.
     */
    @SerializedName("Age")
    int Age;

    @SerializedName("Gender")
    String Gender;

    @SerializedName("Height")
    String Height;

    @SerializedName("Weight")
    String Weight;

    @SerializedName("Hometown")
    String Hometown;

    /**
     * Image, Dup_Image and Image_Path are carried as plain strings, and nothing in this class
     * reads or joins them.
     */
    @SerializedName("Image")
    String Image;

    @SerializedName("Dup_Image")
    String Dup_Image;

    @SerializedName("Image_Path")
    String Image_Path;

    /**
     * Create_Time and Victim_CreateTime are separate keys. The lists show the second.
     */
    @SerializedName("Create_Time")
    String Create_Time;

    /**
     * Create_Time, Edit_Time and Victim_CreateTime stay as the server's strings, and no date
     * parsing happens here.
     */
    @SerializedName("Edit_Time")
    String Edit_Time;

    /**
     * Status is held as a string code. The list screen shows "4" as Pending and "5" as Approved.
     */
    @SerializedName("Status")
    String Status;

    @SerializedName("Victim_CreateTime")
    String Victim_CreateTime;

    /**
     * Id_Number is text, and list rows show it after a "V-" prefix.
     */
    @SerializedName("Id_Number")
    String Id_Number;

    public int getVic_Id() {
        return Vic_Id;
    }

    public void setVic_Id(int vic_Id) {
        Vic_Id = vic_Id;
    }

    public int getUser_Id() {
        return User_Id;
    }

    public void setUser_Id(int user_Id) {
        User_Id = user_Id;
    }

    public int getSH_Id() {
        return SH_Id;
    }

    /**
     * The parameter shadows the field, so this. selects the field.
     */
    public void setSH_Id(int SH_Id) {
        this.SH_Id = SH_Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getHometown() {
        return Hometown;
    }

    public void setHometown(String hometown) {
        Hometown = hometown;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getDup_Image() {
        return Dup_Image;
    }

    public void setDup_Image(String dup_Image) {
        Dup_Image = dup_Image;
    }

    public String getImage_Path() {
        return Image_Path;
    }

    public void setImage_Path(String image_Path) {
        Image_Path = image_Path;
    }

    public String getCreate_Time() {
        return Create_Time;
    }

    public void setCreate_Time(String create_Time) {
        Create_Time = create_Time;
    }

    public String getEdit_Time() {
        return Edit_Time;
    }

    public void setEdit_Time(String edit_Time) {
        Edit_Time = edit_Time;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getVictim_CreateTime() {
        return Victim_CreateTime;
    }

    public void setVictim_CreateTime(String victim_CreateTime) {
        Victim_CreateTime = victim_CreateTime;
    }

    public String getId_Number() {
        return Id_Number;
    }

    public void setId_Number(String id_Number) {
        Id_Number = id_Number;
    }
}
