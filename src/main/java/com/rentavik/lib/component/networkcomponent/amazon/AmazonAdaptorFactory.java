/*
 * Creates AmazonAdaptor instances for the framework and describes what the Amazon network needs.
 * createInstance builds a new adaptor for each view id. validateManifest checks the app manifest
 * for one mandatory activity and one mandatory permission. It also checks four optional location
 * and network permissions, and labels the result with the network name. The two version methods
 * report a fixed adaptor version and the version the Amazon SDK gives.
 */
package com.rentavik.lib.component.networkcomponent.amazon;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.device.ads.AdRegistration;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for creating adapters for Amazon Network.
 */
public class AmazonAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * This must match AmazonAdaptor.NETWORK_NAME, because both tag results for the same network.
     */
    private static final String NETWORK_NAME = "amazon";
    /**
     * Full class name.
     */
    private static final String FULL_CLASS_NAME = "com.amazon.device.ads.AdLayout";

    private static final List<String> AMAZON_MANDATORY_ACTIVITIES = Arrays.asList("com.amazon.device.ads.AdActivity");

    private static final List<String> AMAZON_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET"
    );

    private static final List<String> AMAZON_OPTIONAL_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    );

    /**
     * Public constructor for creating a AmazonAdaptorFactory.
     */
    public AmazonAdaptorFactory() {
        // The base class receives the fully qualified Amazon AdLayout class name together with
        // this factory's simple name.
        super(FULL_CLASS_NAME, AmazonAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new AmazonAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults validationResults
                = ManifestValidator.customValidate(
                AMAZON_MANDATORY_ACTIVITIES,
                AMAZON_MANDATORY_PERMISSIONS,
                AMAZON_OPTIONAL_PERMISSIONS
        );
        // The network name is set on the results so they can be attributed to Amazon.
        validationResults.setNetworkName(NETWORK_NAME);
        return validationResults;
    }

    @Override
    public String getAdaptorVersion() {
        // The adaptor version is a fixed string, independent of the SDK version returned below.
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        return AdRegistration.getVersion();
    }
}
