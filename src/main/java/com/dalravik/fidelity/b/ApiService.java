/*
 * Declares the banking REST calls as a Retrofit interface. Paths are relative and resolve against
 * the base URL given when the service is built. Account, beneficiary, category, biller and payment
 * item lookups send the session key and user id as headers. Login, validations, transfers and bill
 * payments send a JSON request body and no such headers. Calls returning Call are run with enqueue
 * or execute. Calls returning Single need an RxJava2 call adapter registered on the Retrofit
 * instance.
 */
package com.dalravik.fidelity.b;

import com.dalravik.fidelity.models.AccountsResponse;
import com.dalravik.fidelity.models.BeneficiariesResponse;
import com.dalravik.fidelity.models.BillPaymentRequest;
import com.dalravik.fidelity.models.BillersResponse;
import com.dalravik.fidelity.models.CategoriesResponse;
import com.dalravik.fidelity.models.Institution;
import com.dalravik.fidelity.models.LoginRequest;
import com.dalravik.fidelity.models.LoginResponse;
import com.dalravik.fidelity.models.MakeBillPaymentResponse;
import com.dalravik.fidelity.models.NameEnquiryResponse;
import com.dalravik.fidelity.models.PaymentItemsResponse;
import com.dalravik.fidelity.models.TransferRequest;
import com.dalravik.fidelity.models.TransferResponse;
import com.dalravik.fidelity.models.ValidateBillPaymentResponse;
import com.dalravik.fidelity.models.ValidateTransferResponse;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @POST("users/auths")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @GET("users/accounts")
    Call<AccountsResponse> getAccounts(@Header("sessionKey") String key, @Header("UserId") String userId);

    /**
     * transactionType goes as a header beside the session headers, so one endpoint can serve
     * different transaction types.
     */
    @GET("users/beneficiarys")
    Call<BeneficiariesResponse> getBeneficiaries(@Header("sessionKey") String key, @Header("UserId") String userId, @Header("transactionType") String transactionType);

    /**
     * Takes the same TransferRequest body as initiateTransfer but returns a validation result.
     */
    @POST("users/accounts/transfers/validations")
    Call<ValidateTransferResponse> validateTransfer(@Body TransferRequest transferRequest);

    @POST("users/accounts/transfers")
    Call<TransferResponse> initiateTransfer(@Body TransferRequest transferRequest);

    /**
     * Adds the fixed header "type: bank" to this request alongside any headers added by the
     * client.
     */
    @Headers("type: bank")
    @GET("institutions")
    Single<Institution> getInstitutions();

    /**
     * Both the institution code and the account id are sent as headers, not in the path or query.
     */
    @GET("accounts")
    Single<NameEnquiryResponse> nameEnquiry(@Header("InstitutionCode") String institutionCode, @Header("AccountId") String accountId);

    /**
     * The query withBillers=false is fixed in the path string and cannot be changed by callers.
     */
    @GET("bills/categories?withBillers=false")
    Call<CategoriesResponse> getCategories(@Header("sessionKey") String key, @Header("UserId") String userId);

    /**
     * Retrofit URL-encodes categoryId and substitutes it into the path.
     */
    @GET("bills/categories/{categoryId}/billers")
    Call<BillersResponse> getBillers(@Path("categoryId") String categoryId, @Header("sessionKey") String key, @Header("UserId") String userId);

    /**
     * billerId is an int here, unlike the String categoryId, and is converted to text when placed
     * in the path.
     */
    @GET("bills/billers/{billerId}/paymentitems")
    Call<PaymentItemsResponse> getPaymentItems(@Path("billerId") int billerId,@Header("sessionKey") String key, @Header("UserId") String userId);

    /**
     * Shares the BillPaymentRequest body type with payBill.
     */
    @POST("bills/payments/validations")
    Call<ValidateBillPaymentResponse> validateBillPayment(@Body BillPaymentRequest billPaymentRequest);

    @POST("bills/payments")
    Call<MakeBillPaymentResponse> payBill(@Body BillPaymentRequest billPaymentRequest);

}
