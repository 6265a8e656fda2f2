/*
 * Supplies the shared identifier metadata for a settings provider as a single-row cursor built by
 * buildIdentifierInfo. Subclasses pass a display name string resource to the constructor and may
 * override the category, priority, knife switch, display fragment and section-state hooks.
 * buildIdentifierInfo calls each hook and combines the results with the icon and lockdown behavior
 * held in fields. The disabled state and the knife switch check read the inherited providerFields
 * map, so its contents at the time the cursor is built decide both.
 */
package com.norletor.settingsprovider.providers;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.norletor.settingsprovider.ResourceID;
import com.norletor.settingsprovider.contracts.ProviderContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;

/**
 * BaseSMARTSetting is supposed to be extended because it implements the necessary provider
 * information that is shared across all providers.
 */
public abstract class BaseSMARTSettingProvider extends BuiltinSMARTSettingProvider {

    private ResourceID iconResource;
    private final int displayNameRes;
    /**
     * Stays Invisible until setProviderLockdownBehavior replaces it, so buildIdentifierInfo writes
     * 1 by default.
     */
    private LockdownBehavior providerLockdownBehavior = LockdownBehavior.Invisible;

    protected BaseSMARTSettingProvider(int providerDisplayNameResource) {
        displayNameRes = providerDisplayNameResource;
    }

    /**
     * The default implementation looks up the string resource passed to the constructor.
     * Override this method to return a different name.
     *
     * @return the provider display name
     */
    protected String getProviderDisplayName() {
        // The resource is resolved through getContext at call time, not in the constructor, so the
        // lookup happens only when the cursor is built.
        return getContext().getString(displayNameRes);
    }

    /*
     * By default, the category ID is "application"
     */
    protected String getCategoryID() {
        return "application";
    }

    protected String getCategoryDisplayName() {
        return null;
    }

    protected int getPriorityInCategory() {
        return 1000;
    }

    protected String getKnifeSwitchField() {
        return null;
    }

    protected String getDisplayFragment() {
        return null;
    }

    protected boolean isDisabledSection() {
        // With no fields registered the section reports itself disabled, which adds the Disabled
        // flag in buildIdentifierInfo.
        return providerFields.isEmpty();
    }

    protected boolean isHiddenSection() {
        return false;
    }

    public void setProviderLockdownBehavior(LockdownBehavior providerLockdownBehavior) {
        this.providerLockdownBehavior = providerLockdownBehavior;
    }

    protected void setIconResource(ResourceID resourceID) {
        this.iconResource = resourceID;
    }

    protected void setIconResource(int resource) {
        // Converts a numeric resource ID into its package and entry names, so the cursor carries
        // names instead of the raw integer.
        String packageName = getContext().getResources().getResourcePackageName(resource);
        String resourceName = getContext().getResources().getResourceEntryName(resource);
        setIconResource(new ResourceID(packageName, resourceName));
    }

    @Override
    Cursor buildIdentifierInfo() {
        // Column order must match the row array added below, since addRow assigns values by
        // position.
        final MatrixCursor cursor = new MatrixCursor(new String[] {
                "SMARTSettingsProviderIdentifier",
                "ProviderDescription",
                "CategoryID",
                "CategoryDisplayName",
                "PriorityInCategory",
                "KnifeSwitchSetting",
                "ProviderIconResource",
                "ProviderFlags",
                "ProviderDisplayFragment",
                "ProviderLockdownBehavior"
        });

        // The base authority serves as the provider identifier column.
        String id = getBaseAuthority();
        String desc = getProviderDisplayName();
        String categoryID = getCategoryID();
        String categoryName = getCategoryDisplayName();
        String knifeSwitch = getKnifeSwitchField();
        String displayFragment = getDisplayFragment();
        int priorityInCategory = getPriorityInCategory();

        // Drop a knife switch that does not name one of this provider's fields
        if ((knifeSwitch != null) && !providerFields.containsKey(knifeSwitch)) {
            knifeSwitch = null;
        }

        // Hidden and Disabled are checked independently, so both can be set; the list is handed to
        // ProviderFlag.encode to form the single flags column.
        ArrayList<ProviderContract.ProviderFlag> providerFlags = new ArrayList<>();
        if (isHiddenSection()) {
            providerFlags.add(ProviderContract.ProviderFlag.Hidden);
        }
        if (isDisabledSection()) {
            providerFlags.add(ProviderContract.ProviderFlag.Disabled);
        }

        // The icon goes in as the ResourceID object and is null when neither setIconResource
        // overload was called. The lockdown column holds the enum's integer code.
        cursor.addRow(new Object[] {
                id,
                desc,
                categoryID,
                categoryName,
                priorityInCategory,
                knifeSwitch,
                iconResource,
                ProviderContract.ProviderFlag.encode(providerFlags),
                displayFragment,
                providerLockdownBehavior.toInteger()
        });
        return cursor;
    }
}
