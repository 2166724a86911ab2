package com.app.arcinfoway.checkin.listener;

import com.app.arcinfoway.checkin.Ui.CheckInActivity;

/**
 * Asked by CheckInViewFull when today's check-in needs an app download first.
 */
public interface DownloadClickListener {
    void CheckInDownloadAppClickListner(CheckInActivity.CampDetails campDetails);
}
