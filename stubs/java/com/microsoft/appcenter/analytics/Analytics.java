package com.microsoft.appcenter.analytics;

/**
 * Stand-in for AppCenter's Analytics service (the AppCenter SDK is not served by Maven Central).
 * The program only names it among the services it starts; the stand-in sends nothing.
 */
public class Analytics
{
}
