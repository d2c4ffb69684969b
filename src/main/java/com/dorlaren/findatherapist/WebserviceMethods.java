/*
 * Gathers the app's SOAP web-service calls and its network helpers as static methods. Each service
 * method builds a WebService helper from a namespace, endpoint, SOAP action and operation name,
 * adds named string parameters in order, wraps them in an envelope, and returns the reply as a
 * SoapObject or String. It returns null when there is no reply or when any exception is thrown.
 * Most calls use the URL endpoint under NAMESPACE, while the payment and receipt calls name their
 * own endpoint and namespace. The TLS helpers replace HttpsURLConnection's process-wide default
 * socket factory, so they affect every later connection that uses that default.
 */
package com.dorlaren.findatherapist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class WebserviceMethods {

	/**
	 * Static and not final, so reassigning it at runtime redirects removeSecurity and every
	 * service method built on it.
	 */
	static String URL ="https://api.example/service/service_v1.asmx";
	static String NAMESPACE="http://tempuri.org/";
	  
	/**
	 * Parses URL and, when its scheme is https, installs the default TLS socket factory before
	 * opening a connection object and giving it DEFAULT_HOSTNAME_VERIFIER. Any other scheme only
	 * opens a plain HttpURLConnection.
	 */
	public static void removeSecurity() {
	    try {
 	           URL url = new URL(URL);
 	           // Lower-casing first means "HTTPS" or "Https" also takes the TLS branch.
 	           if (url.getProtocol().toLowerCase().equals("https")) {
 	               installDefaultSocketFactory();
 	               HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
 	               // setHostnameVerifier applies only to this connection instance, unlike the
 	               // socket factory installed just above, which is global.
 	               https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);		
 	          } else {
 	               HttpURLConnection connection = (HttpURLConnection) url.openConnection();		
 	          }	
 		   }catch (Exception e){
 	    	 // Failures from URL parsing, the cast or openConnection are printed and swallowed, so
 	    	 // the caller is never told whether setup happened.
 	    	 e.printStackTrace(); 
 	       }
 	    }
 	  // Checks host names with the platform's default verifier
 	  static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {	
 	        public boolean verify(String hostname, SSLSession session) {
 	            // Looks up the platform default at each call rather than capturing it once, so a
 	            // later change to the default verifier is followed here too.
 	            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);		
 	       }
 	   };
 		
 		/**
 		 * Because setDefaultSSLSocketFactory is static, the new factory is used by every
 		 * HttpsURLConnection created afterwards in the process, not just the one removeSecurity
 		 * opens. On failure the trace is printed and the earlier default stays in place.
 		 */
 		private static void installDefaultSocketFactory() {	
 	        // Install a TLS socket factory that checks certificate chains against the system trust store
 	        try {
 	            SSLContext sc = SSLContext.getInstance("TLS");
 	            // Null key managers mean no client certificate is offered during the handshake.
 	            sc.init(null, null, new java.security.SecureRandom());
 	            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
 	        } catch (Exception e) {	
 	        	e.printStackTrace();
 	        }				
 	   }
 
 		/**
 		 * Replaces the same global default factory with one from a TLSv1.2 context. If both this
 		 * and installDefaultSocketFactory run, whichever runs last decides the factory that later
 		 * connections get.
 		 */
 		public static void allowAllSSL() {

 			SSLContext context = null;

 			try {
 				context = SSLContext.getInstance("TLSv1.2");
 				// null trust managers keep the platform's default certificate checks
 				context.init(null, null, new SecureRandom());
 			} catch (NoSuchAlgorithmException e) {
 				Log.e("allowAllSSL", e.toString());
 			} catch (KeyManagementException e) {
 				Log.e("allowAllSSL", e.toString());
 			}

 			// This runs even after a logged exception, using whatever context the try block left
 			// behind.
 			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
 		}

 		public static class _FakeX509TrustManager implements javax.net.ssl.X509TrustManager {
 			
 			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
 				
 			}
 			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
 				
 			}
 			public boolean isClientTrusted(X509Certificate[] chain) {
 				return (true);
 			}
 			public boolean isServerTrusted(X509Certificate[] chain) {
 				return (true);
 			}
 			public X509Certificate[] getAcceptedIssuers() {
 				return (_AcceptedIssuers);
 			}
 			private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

 		}
 		/**
 		 * Returns true only when an active network exists and reports connected or connecting.
 		 * When the device has no active network, getActiveNetworkInfo gives null and the result is
 		 * false.
 		 */
 		public static final boolean isInternetOn(Context context) {
 			// Needs a non-null Context to reach the ConnectivityManager system service.
 			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.
 					getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
 			if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
 				return true;
 			}
 			return false;
 		}

 		//Service Methods Starts...
 		public static SoapObject FASH_BySafeHouseCityZip(String SearchText){

 			String SOAP_ACTION = NAMESPACE + "FASH_BySafeHouseCityZip";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_BySafeHouseCityZip");
 				SoapObject request = httpRequest.getSoapRequest();
 				// setParameter returns the request, and each call reassigns it, so parameters
 				// accumulate in the order they are added.
 				request = httpRequest.setParameter(request, "SearchText", SearchText);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				// The request is logged before sending, so the log shows what was sent even when
 				// the call then fails.
 				Log.i("FASH_BySafeHouseCityZip"+" - Request op",request.toString());
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){

 					Log.i("FASH_BySafeHouseCityZip"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_BySafeHouseCityZip"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			// Reached both when the reply is null and when any step threw, so a null result does
 			// not tell the two cases apart.
 			return null;
 		}

 		/**
 		 * Same flow as the city/zip search, with SafeHouseID as the only parameter.
 		 */
 		public static SoapObject FASH_BySafeHouseID(String SafeHouseID){

 			String SOAP_ACTION = NAMESPACE + "FASH_BySafeHouseID";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_BySafeHouseID");
 				SoapObject request = httpRequest.getSoapRequest();
 				request = httpRequest.setParameter(request, "SafeHouseID", SafeHouseID);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				Log.i(" -Request op",request.toString());
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){
 					Log.i("FASH_BySafeHouseID"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_BySafeHouseID"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}

 		/**
 		 * All three values are passed as strings exactly as given. Nothing here parses,
 		 * range-checks or converts them, and they are added in the order Latitude, Longitude,
 		 * Miles.
 		 */
 		public static SoapObject FASH_BySafeHouseLatLong(String Latitude,String Longitude,String Miles){

 			String SOAP_ACTION = NAMESPACE + "FASH_BySafeHouseLatLong";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_BySafeHouseLatLong");
 				SoapObject request = httpRequest.getSoapRequest();
 				request = httpRequest.setParameter(request, "Latitude", Latitude);
 				request = httpRequest.setParameter(request, "Longitude", Longitude);
 				request = httpRequest.setParameter(request, "Miles", Miles);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){
 					Log.i("FASH_BySafeHouseLatLong"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_BySafeHouseLatLong"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}

 		/**
 		 * Builds a request with no parameters, so only the operation name and action identify the
 		 * call.
 		 */
 		public static SoapObject FASH_ListServices(){

 			String SOAP_ACTION = NAMESPACE + "FASH_ListServices";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_ListServices");
 				SoapObject request = httpRequest.getSoapRequest();
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){
 					Log.i("FASH_ListServices"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_ListServices"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}


 		/**
 		 * Same parameterless flow as FASH_ListServices, with a different operation name.
 		 */
 		public static SoapObject FASH_ListSafeHouseOrganization(){

 			String SOAP_ACTION = NAMESPACE + "FASH_ListSafeHouseOrganization";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_ListSafeHouseOrganization");
 				SoapObject request = httpRequest.getSoapRequest();
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){
 					Log.i("FASH_ListSafeHouseOrganization"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_ListSafeHouseOrganization"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}


 		/**
 		 * Uses getResponseString instead of getResponse, so the caller receives the reply as a
 		 * String, or null on no reply or any exception.
 		 */
 		public static String FASH_InsertRegDetails(String UserName,String Email,String Phone,String Password){

 			String SOAP_ACTION = NAMESPACE + "FASH_InsertRegDetails";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_InsertRegDetails");
 				SoapObject request = httpRequest.getSoapRequest();
 				request = httpRequest.setParameter(request, "UserName", UserName);
 				request = httpRequest.setParameter(request, "Email", Email);
 				request = httpRequest.setParameter(request, "Phone", Phone);
 				request = httpRequest.setParameter(request, "Password", Password);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				String response = httpRequest.getResponseString(envelope);
 				if(response != null){
 					Log.i("FASH_InsertRegDetails"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_InsertRegDetails"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}

 		/**
 		 * Parameterless like the list calls, returning the reply object or null.
 		 */
 		public static SoapObject Get_TSPPmtDetails(){

 			String SOAP_ACTION = NAMESPACE + "Get_TSPPmtDetails";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"Get_TSPPmtDetails");
 				SoapObject request = httpRequest.getSoapRequest();
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				SoapObject response = httpRequest.getResponse(envelope);
 				if(response != null){
 					Log.i("Get_TSPPmtDetails"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("Get_TSPPmtDetails"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}


 		/**
 		 * Forwards each argument as a string parameter under the name matching the argument, plus
 		 * a few fixed values, to the payment endpoint. No argument is validated or formatted here.
 		 */
 		public static SoapObject PayNowCardKeyed(String Address,
 				String ZipCode,
 				String CardHolderName,
 				String CardNumber,
 				String CardType,
 				String CardExpMonth,
 				String CardExpYear,
 				String PayAmount,
 				String PaymentDate,
 				String RefNo,
 				String MerchantID,
 				String Password,
 				String Name,
 				String City,
 				String State,
 				String Phone,
 				String Email,
 				String UserID,
 				String CompanyID,
 				String MobileDeviceKey,
 				String Latitude,
 				String Longitude){


 			String SOAP_ACTION = NAMESPACE + "PayNowCardKeyed";
 			// Creating SOAP envelope
 			try {
 				// Uses its own namespace, endpoint and action literals instead of NAMESPACE and
 				// URL, so changing those fields does not redirect this call.
 				WebService httpRequest = new WebService("https://pay.example/",
 						"https://pay.example/service/pay_v7.asmx",
 						"https://pay.example/PayNowCardKeyed",
 						"PayNowCardKeyed");

 				SoapObject request = httpRequest.getSoapRequest();
 				request = httpRequest.setParameter(request, "Address", Address);
 				request = httpRequest.setParameter(request, "ZipCode",ZipCode);
 				request = httpRequest.setParameter(request, "CardHolderName",CardHolderName);
 				request = httpRequest.setParameter(request, "CardNumber", CardNumber);
 				request = httpRequest.setParameter(request, "CardType",CardType);
 				request = httpRequest.setParameter(request, "CardExpMonth", CardExpMonth);
					request = httpRequest.setParameter(request, "CardExpYear",CardExpYear);
					request = httpRequest.setParameter(request, "PayAmount",PayAmount);
					request = httpRequest.setParameter(request, "PaymentDate",PaymentDate);
					request = httpRequest.setParameter(request, "RefNo", RefNo);
					// Signature is always sent as an empty string, inserted between RefNo and
					// MerchantID.
					request = httpRequest.setParameter(request, "Signature","");
					request = httpRequest.setParameter(request, "MerchantID", MerchantID);
					request = httpRequest.setParameter(request, "Password", Password);
					request = httpRequest.setParameter(request, "Name", Name);
					request = httpRequest.setParameter(request, "City",City);
					request = httpRequest.setParameter(request, "State", State);
					// Country is fixed to "US" whatever the City and State passed in.
					request = httpRequest.setParameter(request, "Country", "US");
					request = httpRequest.setParameter(request, "Phone", Phone);
					request = httpRequest.setParameter(request, "Email", Email);
					request = httpRequest.setParameter(request, "UserID", UserID);
					request = httpRequest.setParameter(request, "CompanyID", CompanyID);
					// Location is always sent empty, while Latitude and Longitude come from the
					// caller.
					request = httpRequest.setParameter(request, "Location", "");
					request = httpRequest.setParameter(request, "Latitude", Latitude);
					request = httpRequest.setParameter(request, "Longitude", Longitude);
					request = httpRequest.setParameter(request, "MobileDeviceKey", MobileDeviceKey);

					SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
					SoapObject response = httpRequest.getResponse(envelope);

					if(response != null){
						Log.i("PayNowCardKeyed"+" - Output",response.toString());
						return response;
					}else{
						Log.i("PayNowCardKeyed"+" - Output","No response");
					}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}


 		/**
 		 * Calls the payment endpoint like PayNowCardKeyed but returns the reply as a String. It
 		 * yields null on no reply or any exception.
 		 */
 		public static String SendReceipt(String PaymentId,String UserID,String Password,String MobileDeviceKey,String ToAddress){

 			String SOAP_ACTION = NAMESPACE + "SendReceipt";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService("https://pay.example/",
 						"https://pay.example/service/pay_v7.asmx",
 						"https://pay.example/SendReceipt",
 						"SendReceipt");

 				SoapObject request = httpRequest.getSoapRequest();
 				// Parameters are added in the order PaymentId, UserID, Password, MobileDeviceKey,
 				// ToAddress.
 				request = httpRequest.setParameter(request, "PaymentId", PaymentId);
 				request = httpRequest.setParameter(request, "UserID", UserID);
 				request = httpRequest.setParameter(request, "Password",Password);
 				request = httpRequest.setParameter(request, "MobileDeviceKey", MobileDeviceKey);
 				request = httpRequest.setParameter(request, "ToAddress",ToAddress);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				String response = httpRequest.getResponseString(envelope);
 				if(response != null){
 					Log.i("SendReceipt"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("SendReceipt"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}


 		/**
 		 * Sends Message and Subject to the service under NAMESPACE at URL and returns the reply as
 		 * a String, or null.
 		 */
 		public static String FASH_SendEmailMessage(String Message,String Subject){

 			String SOAP_ACTION = NAMESPACE + "FASH_SendEmailMessage";
 			// Creating SOAP envelope
 			try {
 				WebService httpRequest = new WebService(NAMESPACE,URL,SOAP_ACTION,"FASH_SendEmailMessage");
 				SoapObject request = httpRequest.getSoapRequest();
 				request = httpRequest.setParameter(request, "Message", Message);
 				request = httpRequest.setParameter(request, "Subject", Subject);
 				SoapSerializationEnvelope envelope = httpRequest.getEnvelope(request);
 				String response = httpRequest.getResponseString(envelope);
 				if(response != null){
 					Log.i("FASH_SendEmailMessage"+" - Output",response.toString());
 					return response;
 				}else{
 					Log.i("FASH_SendEmailMessage"+" - Output","No response");
 				}

 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}
	
}
