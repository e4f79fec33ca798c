package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

/**
 * Stand-in for AppCenter's crashes listener (the AppCenter SDK is not served by Maven Central).
 */
public interface CrashesListener
{
    Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport errorReport);

    void onSendingFailed(ErrorReport errorReport, Exception exception);

    void onBeforeSending(ErrorReport errorReport);

    void onSendingSucceeded(ErrorReport errorReport);

    /** Whether reports wait for the user's confirmation. */
    boolean shouldAwaitUserConfirmation();

    /** Whether a report is processed at all. */
    boolean shouldProcess(ErrorReport errorReport);
}
