/*
 * Retrofit interface for the app's data endpoints, grouped by path prefix: auth, batch, exam,
 * student, gallery, material and inquiry. All but two methods post a URL-encoded form whose only
 * field is "webdata", carrying the caller's JSONObject. The remaining two are parameterless GETs.
 * Every call yields a Gson JsonObject, so callers parse fields themselves. Paths resolve against
 * the base URL of whatever Retrofit instance builds this service.
 */
package com.gallanix.progressreport256.api;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DataAPI {

    /**
     * Dashboard and notification calls sit under the auth/ prefix like Auth's endpoints, but are
     * declared here, so they are reached through a DataAPI service rather than Auth.
     */
    @FormUrlEncoded
    @POST("auth/dashboard")
    Call<JsonObject> dashboard(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/getNotification")
    Call<JsonObject> getNotification(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/getStudentNotification")
    Call<JsonObject> getStudentNotification(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/referToFreind")
    Call<JsonObject> referToFreind(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/snapShare")
    Call<JsonObject> snapShare(@Field("webdata") JSONObject jsonObject);

    /**
     * Batch calls cover batch listing, the students of a batch, attendance entry and the board,
     * stream, medium, standard and subject lookups; the request's content for each is defined by
     * the caller's JSONObject.
     */
    @FormUrlEncoded
    @POST("batch/getBatch")
    Call<JsonObject> getBatch(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getBatchStudent")
    Call<JsonObject> getBatchStudent(@Field("webdata") JSONObject jsonObject);

    /**
     * Writes attendance through the same single-field form as the read calls; only the path
     * distinguishes writing from reading.
     */
    @FormUrlEncoded
    @POST("batch/addBatchAttandance")
    Call<JsonObject> addBatchAttandance(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getBoard")
    Call<JsonObject> getBoard(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getStream")
    Call<JsonObject> getStream(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getMedium")
    Call<JsonObject> getMedium(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getStandard")
    Call<JsonObject> getStandard(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getSubject")
    Call<JsonObject> getSubject(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("batch/getAttandanceVirtualReport")
    Call<JsonObject> getAttandanceVirtualReport(@Field("webdata") JSONObject jsonObject);

    /**
     * Exam calls follow a get, add, update, delete pattern, each posting to its own path with one
     * webdata field.
     */
    @FormUrlEncoded
    @POST("exam/getExam")
    Call<JsonObject> getExam(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("exam/getExamStudent")
    Call<JsonObject> getExamStudent(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("exam/addExam")
    Call<JsonObject> addExam(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("exam/updateExam")
    Call<JsonObject> updateExam(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("exam/deleteExam")
    Call<JsonObject> deleteExam(@Field("webdata") JSONObject jsonObject);

    /**
     * Results are posted separately from the exam itself, through their own path.
     */
    @FormUrlEncoded
    @POST("exam/addExamResult")
    Call<JsonObject> addExamResult(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("exam/getExamVirtualReport")
    Call<JsonObject> getExamVirtualReport(@Field("webdata") JSONObject jsonObject);

    /**
     * The Java method name differs from the path: getStudentList posts to student/getStudent.
     */
    @FormUrlEncoded
    @POST("student/getStudent")
    Call<JsonObject> getStudentList(@Field("webdata") JSONObject jsonObject);

    /**
     * Gallery calls offer add, get and delete, with no update path.
     */
    @FormUrlEncoded
    @POST("gallery/addGallery")
    Call<JsonObject> addGallery(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("gallery/getGallery")
    Call<JsonObject> getGallery(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("gallery/deleteGallery")
    Call<JsonObject> deleteGallery(@Field("webdata") JSONObject jsonObject);

    /**
     * Material calls add get, update, delete and a separate count path to the usual add call.
     */
    @FormUrlEncoded
    @POST("material/addMaterial")
    Call<JsonObject> addMaterial(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("material/getMaterial")
    Call<JsonObject> getMaterial(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("material/addMaterialCount")
    Call<JsonObject> addMaterialCount(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("material/updateMaterial")
    Call<JsonObject> updateMaterial(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("material/deleteMaterial")
    Call<JsonObject> deleteMaterial(@Field("webdata") JSONObject jsonObject);

    /**
     * Student add, update and delete share the webdata form with every other post here.
     */
    @FormUrlEncoded
    @POST("student/addStudent")
    Call<JsonObject> addStudent(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("student/updateStudent")
    Call<JsonObject> updateStudent(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("student/deleteStudent")
    Call<JsonObject> deleteStudent(@Field("webdata") JSONObject jsonObject);

    /**
     * Bulk SMS is posted per request; its text choices come from bulkSMSTemplates below.
     */
    @FormUrlEncoded
    @POST("student/sendBulkSMS")
    Call<JsonObject> sendBulkSMS(@Field("webdata") JSONObject jsonObject);

    /**
     * These two GETs take no arguments and send no form, so nothing identifies the user in the
     * request beyond what the Retrofit client itself adds.
     */
    @GET("student/reasonTemplates")
    Call<JsonObject> reasonTemplates();

    @GET("student/bulkSMSTemplates")
    Call<JsonObject> bulkSMSTemplates();

    /**
     * Leave requests post to the student/ prefix, next to the reason templates fetched above.
     */
    @FormUrlEncoded
    @POST("student/applyLeave")
    Call<JsonObject> applyLeave(@Field("webdata") JSONObject jsonObject);

    /**
     * Inquiry calls cover listing, comments on an inquiry, adding each, deleting inquiries and
     * sending an inquiry SMS.
     */
    @FormUrlEncoded
    @POST("inquiry/getInquiry")
    Call<JsonObject> getInquiry(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("inquiry/getInquiryComment")
    Call<JsonObject> getInquiryComment(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("inquiry/addInquiry")
    Call<JsonObject> addInquiry(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("inquiry/addInquiryComment")
    Call<JsonObject> addInquiryComment(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("inquiry/deleteInquiry")
    Call<JsonObject> deleteInquiry(@Field("webdata") JSONObject jsonObject);

    /**
     * Last endpoint; like the others it returns the raw JsonObject and leaves status checks to the
     * caller.
     */
    @FormUrlEncoded
    @POST("inquiry/sendInquirySMS")
    Call<JsonObject> sendInquirySMS(@Field("webdata") JSONObject jsonObject);
}
