package com.wx.scan.light.ui.ring

import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.wx.scan.light.R
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.ext.click
import kotlinx.coroutines.launch
import java.util.UUID

    /**
     * 请求搜索词列表，并逐个添加到流式布局中
     */
    private fun getRmssList() {
        // Null data throws after the layout was cleared, leaving it empty; the catch below handles
        // it.
        lifecycleScope.launch {
            try {
                val rmssMap = HashMap<String, Any>()
                rmssMap["a"] = "YOUR_APP_KEY"
                // New per request: a UUID's 32 hex digits, dashes removed.
                rmssMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                var soundBean: RmSearchBean? =
                    QSMRetrofitClient(2).service.getRmSearchList(rmssMap)
                // Cleared first so a repeated call replaces the tags rather than appending.
                requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                for (index in 0 until soundBean?.data!!.size) {
                    val view =
                        LayoutInflater.from(requireActivity()).inflate(R.layout.mp_flow_txt, null, false)
                    val tvValue = view.findViewById<TextView>(R.id.tv_value)
                    tvValue.text = soundBean!!.data!![index]
                    requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(view)
                    // Each tag captures its own index.
                    tvValue.click { rmssItemClick(soundBean, index) }
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }
