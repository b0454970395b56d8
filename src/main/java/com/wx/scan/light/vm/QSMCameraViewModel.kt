/*
 * Backs a camera screen by publishing data through LiveData fields that the screen observes. Some
 * methods build fixed option lists in memory: card types, function labels and translation
 * languages. Others pass file reads and writes to the injected repository and then publish the
 * returned record, or a caller-supplied status key once the write has finished. Image restore and
 * translation requests go to helper blocks that take an access token and request body. Each method
 * starts its own coroutine through launchUI, so calls return at once and results arrive later on
 * the matching field.
 */
package com.wx.scan.light.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.wx.scan.light.bean.CardTypeBean
import com.wx.scan.light.bean.StretchRestoreResponse
import com.wx.scan.light.bean.TranslationBean
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.repository.CameraRepositor
import com.wx.scan.light.vm.base.QSMBaseViewModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

/**
 * Most of these methods assign LiveData.value directly, which LiveData allows only on the main
 * thread, so they rely on launchUI running its block there.
 */
class QSMCameraViewModel(val cameraRepository: CameraRepositor):QSMBaseViewModel() {
    /**
     * getTranslations replaces this instance rather than only its value, so an observer attached
     * before that call stays on the old, empty instance.
     */
    var tanslations=MutableLiveData<MutableList<TranslationBean>>()
    var functions=MutableLiveData<MutableList<String>>()
    var fileList=MutableLiveData<MutableList<FileDaoBean>>()
    var cardTypes=MutableLiveData<MutableList<CardTypeBean>>()
    var status=MutableLiveData<String>()
    var id=MutableLiveData<Long>()
    var fileBean=MutableLiveData<FileDaoBean>()
    var tanslationsError=MutableLiveData<Boolean>()

    fun deleteFile(photoDaoBean: FileDaoBean,keyEvent: String)= launchUI {
        // keyEvent is published only after the repository call returns, on a fresh status, so
        // observers see the deletion already done and never an earlier event.
        deleteFileBlock(photoDaoBean, keyEvent)
    }
    @SuppressLint("SuspiciousIndentation")
    fun getCardType()= launchUI {
        // Nine entries are built; only the first starts selected, so a selection is always present
        // before the user picks one.
        val cardTypes= mutableListOf<CardTypeBean>()
            cardTypes.add(CardTypeBean("银行卡",true))
            cardTypes.add(CardTypeBean("身份证",false))
            cardTypes.add(CardTypeBean("户口本",false))
            cardTypes.add(CardTypeBean("户口本(双拼)",false))
            cardTypes.add(CardTypeBean("护照",false))
            cardTypes.add(CardTypeBean("驾驶证",false))
            cardTypes.add(CardTypeBean("行驶证",false))
            cardTypes.add(CardTypeBean("卡证",false))
            cardTypes.add(CardTypeBean("卡证(双拼)",false))
        this@QSMCameraViewModel.cardTypes.value=cardTypes
    }
    // A non-zero isagin shows only the function for contentType; zero shows them all
    fun getFuncationData(isagin:Int,contentType:Int)= launchUI {
        val list=mutableListOf<String>()
        if (isagin!=0){
            // A contentType outside 0 to 4 matches no branch, so with a non-zero isagin the list
            // is published empty; for example isagin 1 and contentType 4 yield a single entry.
            when(contentType){
                1->{
                    list.add("文字提取")
                }
                4->{
                    list.add("拍照翻译")
                }
                0->{
                    list.add("文档扫描")
                }
                2->{
                    list.add("电子证件")
                }
                3->{
                    list.add("扫描二维码")
                }
            }
        }else{
            // contentType is ignored here, and this order sets how the five entries are listed.
            list.add("文档扫描")
            list.add("文字提取")
            list.add("电子证件")
            list.add("扫描二维码")
            list.add("拍照翻译")
        }
        functions.value=list
    }
    fun getTranslations()= launchUI {
        tanslations=MutableLiveData()
        // Each entry pairs a display label with a language code; the list has 22 entries, with a
        // blank label and code at both ends.
        tanslations.value= mutableListOf<TranslationBean>().apply {
                add(TranslationBean("",""))
                add(TranslationBean("自动检测","auto"))
                add(TranslationBean("英语","en"))
                add(TranslationBean("中文","zh"))
                add(TranslationBean("日语","jp"))
                add(TranslationBean("韩语","kor"))
                add(TranslationBean("葡萄牙语","pt"))
                add(TranslationBean("法语","fra"))
                add(TranslationBean("德语","de"))
                add(TranslationBean("意大利语","it"))
                add(TranslationBean("西班牙","spa"))
                add(TranslationBean("俄语","ru"))
                add(TranslationBean("荷兰语","nl"))
                add(TranslationBean("马来语","may"))
                add(TranslationBean("瑞典语","swe"))
                add(TranslationBean("印尼语","id"))
                add(TranslationBean("波兰语","pl"))
                add(TranslationBean("罗马尼亚语","rom"))
                add(TranslationBean("土耳其语","tr"))
                add(TranslationBean("希腊语","el"))
                add(TranslationBean("匈牙利语","hu"))
                add(TranslationBean("",""))

        }
    }
    // Fresh id and status for each insert: observers attached after the call see only its result.
    fun insertFile(photoDaoBean: FileDaoBean,keyEvent: String)= InsertFileTask(this, keyEvent, photoDaoBean).start()
    fun queryFile(id: Int)= launchUI {
        // The fetched record replaces fileBean's value, so observers get one update for each
        // query.
        fileBean.value=cameraRepository.queryFile(id)
    }
    fun queryFileList(keyword:String?=null)= launchUI {
        queryFileListBlock()
    }
    fun stretchRestore(access_token: String,body: HashMap<String, String>)= launchUI {
        stretchRestoreBlock(access_token, body)
    }
    fun updateFile(photoDaoBean: FileDaoBean,keyEvent: String)= launchUI {
        // status is set only after the update call returns, so an observer acting on keyEvent
        // reads the already-updated record.
        cameraRepository.updateFile(photoDaoBean)
        status.value=keyEvent
    }
    fun getTranslation(access_token: String,mRequstBody: HashMap<String, RequestBody>,
                       request_img_part:MultipartBody.Part)= launchUI {
        translationBlock(access_token,mRequstBody,request_img_part)
    }

    /**
     * Declared as val, unlike the fields above, so observers attached once keep getting every
     * later result.
     */
    val stretchRestoreData = MutableLiveData<StretchRestoreResponse>()
    val translation = MutableLiveData<TranslationResponse>()
}
