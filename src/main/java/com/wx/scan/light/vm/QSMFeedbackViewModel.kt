/*
 * Sends a FeedbackBean through QSMFeedbackRepository on the IO dispatcher and publishes the
 * result's data in feedback only when the call succeeds.
 */
package com.wx.scan.light.vm

import androidx.lifecycle.MutableLiveData
import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.repository.QSMFeedbackRepository
import com.wx.scan.light.vm.base.QSMBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QSMFeedbackViewModel(private val feedbackRepository: QSMFeedbackRepository) :
    QSMBaseViewModel() {

    val feedback = MutableLiveData<String>()

    fun getFeedback(beanSup: FeedbackBean) = launchUI {
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(beanSup)
        }
        // Other results post nothing, so feedback keeps its previous value and observers get no
        // failure signal.
        if (result is ResultDataSup.Success) {
            feedback.postValue(result.data)
        }
    }
}
