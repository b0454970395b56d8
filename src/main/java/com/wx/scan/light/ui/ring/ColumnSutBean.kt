package com.wx.scan.light.ui.ring

/**
 * Sub-column list response of p/q_col_sub. isSelected is local to the list, not sent by the server.
 */
class ColumnSutBean(var data: Data?) {
    class Data(var cols: List<Col>?) {
        class Col(var id: String, var name: String, var isSelected: Boolean)
    }
}
