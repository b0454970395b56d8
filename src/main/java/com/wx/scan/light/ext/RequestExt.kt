package com.wx.scan.light.ext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/** This text as a text/plain form field. */
fun String.getMutil(): RequestBody = toRequestBody("text/plain".toMediaTypeOrNull())

/** This image file as the form-data part [name], sent under its own file name. */
fun File.getMultPart(name: String): MultipartBody.Part =
    MultipartBody.Part.createFormData(name, this.name, asRequestBody("image/*".toMediaTypeOrNull()))
