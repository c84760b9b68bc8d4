/*
 * Retrofit declarations for multipart photo uploads. One validates a person photo and returns
 * PhotoAnalize; the other two recognize a face, or register one with name and id parts, and return
 * PhotoRecognize.
 */
package br.com.brirelor.tectoy.service;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface UploadFile {
    @Multipart
    @POST("/validate/person")
    Call<PhotoAnalize> validatePhoto(@Part MultipartBody.Part photo);


    @Multipart
    @POST("/validate/face")
    Call<PhotoRecognize> recognizePerson(@Part MultipartBody.Part photo);


    @Multipart
    @POST("register/face")
    Call<PhotoRecognize> registerPerson(@Part MultipartBody.Part photo,
                                        @Part MultipartBody.Part name,
                                        @Part MultipartBody.Part person_id);
}
