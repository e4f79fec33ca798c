package com.google.android.ump;

/** Stand-in for Google UMP's form error: the code and message it was made with. */
public class FormError
{
    private final int m_code;
    private final String m_message;

    FormError(int code, String message)
    {
        m_code = code;
        m_message = message;
    }

    public int getErrorCode() { return m_code; }

    public String getMessage() { return m_message; }
}
