package com.microsoft.appcenter.crashes.ingestion.models;

/**
 * Stand-in for AppCenter's error attachment (the AppCenter SDK is not served by Maven Central): a
 * text attached to a report under a file name.
 */
public class ErrorAttachmentLog
{
    public final String text;
    public final String fileName;

    private ErrorAttachmentLog(String text, String fileName)
    {
        this.text = text;
        this.fileName = fileName;
    }

    public static ErrorAttachmentLog attachmentWithText(String text, String fileName)
    {
        return new ErrorAttachmentLog(text, fileName);
    }
}
