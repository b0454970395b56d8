package com.wx.scan.light.vm.base

import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7ac8u77e1u8836u9b1au9c45.u7ac8u7229u7675u7c72
import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7ac8u77e1u8836u9b1au9c45.u8c9cu9b1au9dd9_2
import u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u7ac8u77e1u8836u9b1au9c45.蠶鱅鼕

import u9b1au98b1.u8836u9c45u9f15.u8c9cu9dd9u7cf4u9f98u8836u9f15u9b1au7c72u7ac8
import u9b1au98b1.u8836u9c45u9f15.u9f47u7c72u9c45u8836u7c72u7ac8u9b1au98b1u7675
import u9b1au98b1.u8836u9c45u9f15.鬚鬚鷙貜籲

/**
 * ViewModel基类
 */
open class QSMBaseViewModel: u7ac8u7229u7675u7c72(),u8c9cu9b1au9dd9_2{
    // Runs the block in the ViewModel's scope
    fun launchUI(
        block: suspend u9f47u7c72u9c45u8836u7c72u7ac8u9b1au98b1u7675.() -> Unit
    ): u8c9cu9dd9u7cf4u9f98u8836u9f15u9b1au7c72u7ac8 = 蠶鱅鼕.鬚鬚鷙貜籲 {
        // Since block is a suspend lambda with a receiver, it may make suspending calls and use
        // the receiver's members without qualification.
        block()
    }
}
