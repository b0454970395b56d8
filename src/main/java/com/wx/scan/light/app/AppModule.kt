/*
 * Sets up Koin dependency wiring, in which one shared remote data source feeds four singleton
 * repositories and each view model gets its matching repository. The view model definitions
 * resolve repositories only from repositoryModule, so both modules must be loaded together, as
 * appModule does.
 */
package com.wx.scan.light.app

import com.wx.scan.light.repository.CameraRepositor
import com.wx.scan.light.repository.QSMFeedbackRepository
import com.wx.scan.light.repository.QSMInstallAppRepository
import com.wx.scan.light.repository.QSMMainRepository
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource
import com.wx.scan.light.vm.QSMCameraViewModel
import com.wx.scan.light.vm.QSMFeedbackViewModel
import com.wx.scan.light.vm.QSMInstallAppViewModel
import com.wx.scan.light.vm.QSMMainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * viewModel definitions tie each instance to the Android ViewModel lifecycle rather than keeping
 * one global instance.
 */
val viewModelModule = module {
    // ======== ViewModels ========
    viewModel {
        QSMFeedbackViewModel(get<QSMFeedbackRepository>())
    }
    viewModel {
        QSMMainViewModel(get<QSMMainRepository>())
    }
    viewModel {
        QSMInstallAppViewModel(get<QSMInstallAppRepository>())
    }
    viewModel {
        QSMCameraViewModel(get<CameraRepositor>())
    }
}
val repositoryModule = module {
    // Single definitions are created once and shared, so every repository below uses this same
    // data source instance.
    single { QSMRemoteDataSource() }
    single { QSMFeedbackRepository(get<QSMRemoteDataSource>()) }
    single { QSMMainRepository(get<QSMRemoteDataSource>()) }
    single { QSMInstallAppRepository(get<QSMRemoteDataSource>()) }
    single { CameraRepositor(get<QSMRemoteDataSource>()) }
}
val appModule = listOf(viewModelModule, repositoryModule)
