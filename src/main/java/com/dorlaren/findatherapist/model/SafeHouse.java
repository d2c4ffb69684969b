/*
 * Holds a safehouse's location, service, contact and executive-director details as plain Strings.
 * Each field has its own getter and setter, with no checks or conversions. There are no
 * @SerializedName annotations, so a reflection-based mapper such as Gson matches JSON keys to
 * these exact field names, case included. That means the key for city must be lower-case. A field
 * that was never set reads back as null.
 */
package com.dorlaren.findatherapist.model;

public class SafeHouse {
    /**
     * Location group. CountryId, StateId and Zip are kept as text, so a value such as "0123" keeps
     * its leading zero. All fields have package access, so classes in this package can read or set
     * them without the accessors.
     */
    String SafehouseName, Address, city, County, CountryId, StateId, Zip;
    /**
     * Service profile: the phone, the genders and ages served, and a free-text description, all
     * kept as unparsed strings.
     */
    String Phoneno, Genderserved, Ageserved, Description_for_service;
    /**
     * Emergency contact, plus the administrative office's phone, email and postal address. These
     * are kept apart from the location fields above.
     */
    String Emergency_Contact_Name, Emergency_Contact_PhoneNumber, Administrative_PhoneNumber, Administrative_Email, Administrative_Address, Administrative_City, Administrative_State, Administrative_Country;

    /**
     * Executive director's name, mobile number and email.
     */
    String ExecutiveDirector_Name, ExecutiveDirector_MobileNumber, ExecutiveDirector_Email;

    public String getSafehouseName() {
        return SafehouseName;
    }

    public void setSafehouseName(String safehouseName) {
        SafehouseName = safehouseName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return city;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to assign the field. The
     * other setters' parameters differ by case and assign directly.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public String getCountryId() {
        return CountryId;
    }

    public void setCountryId(String countryId) {
        CountryId = countryId;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    /**
     * Phone numbers in this class are stored and returned as given, with no format or digit check.
     */
    public String getPhoneno() {
        return Phoneno;
    }

    public void setPhoneno(String phoneno) {
        Phoneno = phoneno;
    }

    /**
     * Genderserved and Ageserved are free text, and nothing here limits their values.
     */
    public String getGenderserved() {
        return Genderserved;
    }

    public void setGenderserved(String genderserved) {
        Genderserved = genderserved;
    }

    public String getAgeserved() {
        return Ageserved;
    }

    public void setAgeserved(String ageserved) {
        Ageserved = ageserved;
    }

    public String getEmergency_Contact_Name() {
        return Emergency_Contact_Name;
    }

    public void setEmergency_Contact_Name(String emergency_Contact_Name) {
        Emergency_Contact_Name = emergency_Contact_Name;
    }

    public String getEmergency_Contact_PhoneNumber() {
        return Emergency_Contact_PhoneNumber;
    }

    public void setEmergency_Contact_PhoneNumber(String emergency_Contact_PhoneNumber) {
        Emergency_Contact_PhoneNumber = emergency_Contact_PhoneNumber;
    }

    public String getAdministrative_PhoneNumber() {
        return Administrative_PhoneNumber;
    }

    public void setAdministrative_PhoneNumber(String administrative_PhoneNumber) {
        Administrative_PhoneNumber = administrative_PhoneNumber;
    }

    public String getAdministrative_Email() {
        return Administrative_Email;
    }

    public void setAdministrative_Email(String administrative_Email) {
        Administrative_Email = administrative_Email;
    }

    public String getAdministrative_Address() {
        return Administrative_Address;
    }

    public void setAdministrative_Address(String administrative_Address) {
        Administrative_Address = administrative_Address;
    }

    public String getAdministrative_City() {
        return Administrative_City;
    }

    public void setAdministrative_City(String administrative_City) {
        Administrative_City = administrative_City;
    }

    public String getAdministrative_State() {
        return Administrative_State;
    }

    public void setAdministrative_State(String administrative_State) {
        Administrative_State = administrative_State;
    }

    public String getAdministrative_Country() {
        return Administrative_Country;
    }

    public void setAdministrative_Country(String administrative_Country) {
        Administrative_Country = administrative_Country;
    }

    /**
     * Returns the description exactly as set, or null if it was never set.
     */
    public String getDescription_for_service() {
        return Description_for_service;
    }

    public void setDescription_for_service(String description_for_service) {
        Description_for_service = description_for_service;
    }

    public String getExecutiveDirector_Name() {
        return ExecutiveDirector_Name;
    }

    public void setExecutiveDirector_Name(String executiveDirector_Name) {
        ExecutiveDirector_Name = executiveDirector_Name;
    }

    public String getExecutiveDirector_MobileNumber() {
        return ExecutiveDirector_MobileNumber;
    }

    public void setExecutiveDirector_MobileNumber(String executiveDirector_MobileNumber) {
        ExecutiveDirector_MobileNumber = executiveDirector_MobileNumber;
    }

    public String getExecutiveDirector_Email() {
        return ExecutiveDirector_Email;
    }

    public void setExecutiveDirector_Email(String executiveDirector_Email) {
        ExecutiveDirector_Email = executiveDirector_Email;
    }
}
