/*
 * Declares the REST endpoints the app calls, for Retrofit to turn into an implementation, and each
 * method returns an unexecuted Call that a caller runs with execute or enqueue. Paths are relative
 * to the base URL of the Retrofit instance that builds it, and every @Body object or map is
 * serialized by that instance's converter. Search, user-detail and state calls return typed
 * models, while several calls send and receive loosely keyed HashMaps.
 */
package com.dorlaren.findatherapist.rest;

import com.dorlaren.findatherapist.model.EmailRequest;
import com.dorlaren.findatherapist.model.GeneralResponse;
import com.dorlaren.findatherapist.model.LoginRequest;
import com.dorlaren.findatherapist.model.LoginResponse;
import com.dorlaren.findatherapist.model.RegistrationRequest;
import com.dorlaren.findatherapist.model.SearchResponse;
import com.dorlaren.findatherapist.model.StateResponse;
import com.dorlaren.findatherapist.model.UserDetailsResponse;
import com.dorlaren.findatherapist.model.VictimModel;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("api/Email")
    Call<GeneralResponse> sendEmail(@Body EmailRequest request);

   @POST("api/Register")
   Call<GeneralResponse> register(@Body RegistrationRequest registrationRequest);

    @GET("api/SearchBySafehouseId")
    Call<SearchResponse> searchByID(@Query("SafehouseId") String id);

    @GET("api/SearchBySafehouseLat/Lon")
    Call<SearchResponse> searchByMiles(@Query("Latitude") String latitude,@Query("Longitude") String longitude,@Query("Miles") String miles);

    @GET("api/SearchBySafehouseCityCounty")
    Call<SearchResponse> searchByCity(@Query("SearchText") String searchText);

    @POST("api/SaveVictimDetails")
    Call<HashMap> SaveVictimDetails(@Body HashMap<String, Object> postParamVictim);

    @POST("api/SafehouseRequest_VictimDetails")
    Call<HashMap> SafehouseRequest_VictimDetails(@Body HashMap<String, Object> postParamRequest);

    @POST("api/Login_OTP")
    Call<HashMap> loginOTP(@Body HashMap<String, Object> postParamLogin);

    @POST("api/Login")
    Call<HashMap> login(@Body HashMap<String, Object> postParamLogin);

    @POST("api/GetVictimDetailsByUserID")
    Call<List<VictimModel>> GetVictimDetailsByUserID(@Body HashMap<String, Object> postParamVictim);

    @GET("api/Safehouse_ApprovedVictimDetails")
    Call<List<VictimModel>> Safehouse_ApprovedVictimDetails(@Query ("UserId") String userId ,@Query ("ShId") String shId);

    @POST("api/SafehouseReject")
    Call<HashMap> SafehouseReject(@Body HashMap<String, Object> postParamReject);
    @POST("api/SafehouseApprove")
    Call<HashMap> SafehouseApprove(@Body HashMap<String, Object> postParamApprove);

    @POST("api/Update_ImageRegister")
    Call<HashMap> Update_ImageRegister(@Body HashMap<String, Object> postParamImage);

    @GET("api/SafehouseRequest_VictimDetailsStatus")
    Call<List<VictimModel>> SafehouseRequest_VictimDetailsStatus(@Query ("UserId") String userId , @Query ("ShId") String shId);

    @GET("api/Safehouse_AssignVictimDetails_ByCustomer")
    Call<List<VictimModel>> Safehouse_AssignVictimDetails_ByCustomer(@Query ("UserId") String userId , @Query ("ShId") String shId);

    @POST("api/GetUserDetails")
    Call<UserDetailsResponse> GetUserDetails(@Body HashMap<String, Object> postParamGetUserDetails);

    @GET("api/GetUnAssigned_VictimDetails")
    Call<List<VictimModel>> GetUnAssigned_VictimDetails();

    @POST("api/TSPPmtDetails")
    Call<HashMap> getPaymentInfo();

    @POST("api/login")
    Call<LoginResponse> getLoginDetails(@Body LoginRequest loginRequest);

    @GET("api/State")
    Call<StateResponse> getStates(@Query("id") String searchType);

}
