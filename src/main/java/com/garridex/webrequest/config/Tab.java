/*
 * Holds the settings of one content tab, which are set one field at a time through setters and
 * read back through getters, and links tabs into a tree. A tab built with a parent appends itself
 * to that parent's sub-tab list and keeps a back reference, so getParentId can look one level up.
 * A tab's id is its name, not its display title, and the two are set by separate setters.
 */
package com.garridex.webrequest.config;

import java.util.ArrayList;
import java.util.List;

public class Tab {
    
    /**
     * String keys named after the fields below; nothing in this class reads them.
     */
    public static final String UPDATE_FREQ_INTERVAL = "UpdateFrequencyInterval";
    public static final String DISPLAY_TITLE = "DisplayTitle";
    public static final String BROWSE_TAB_TYPE = "BrowseTabType";
    public static final String IMAGE_ID = "ImageID";
    public static final String IS_CONTENT_PUSHED_BY_USER= "IsContentPushedByUser";
    public static final String TAB_CONTENT_TYPE = "TabContentType";
    public static final String TOTAL_RESULTS = "TotalResults";
    public static final String IS_DEFAULT = "IsDefault";
    public static final String NUM_TO_DOWNLOAD = "NumToDownload";
    public static final String MAX_DATA_SIZE = "MaxSize";
    public static final String NAME = "Name";
    public static final String TAB_TYPE = "TabType";
    public static final String TAB_ORDER = "TabOrder";
    public static final String TAB_CONTENTID = "TabContentID";    

    String name;
    boolean isDefault;
    
    // Maximum size of the data for this tab
    int maxSize;
    
    // Update frequency interval in minutes
    int updateFrequency;
    
    // Number of content objects to download for this tab
    int numToDownload;
    
    // If the content is only populated by user
    boolean isContentPushedByUser;
    
    // String to display as the tab title
    String displayTitle;
    
    // Image ID
    String imageID;
    
    // Total possible results
    int totalResults;

    // Tab type
    int tabType;
    
    /**
     * Values for tabType; every constructor starts a tab as TAB_TYPE_DISCOVER.
     */
    public static final int TAB_TYPE_DISCOVER = 1;
    public static final int TAB_TYPE_BROWSE = 2;
    
    // Browse tab type
    int browseTabType;
        
    // Sub-tabs
    List<Tab> subTabs = new ArrayList<Tab>();

    // The parent tab
    Tab parentTab;

    /**
     * Returns the display title, so a tab whose title was never set returns null here.
     */
    @Override
    public String toString() {
        return getDisplayTitle();
    }

    /**
     * Builds a root tab: parentTab stays null, so getParentId returns null. browseTabType starts
     * at the same value as TAB_TYPE_BROWSE, which is 2.
     */
    public Tab() {
        tabType = TAB_TYPE_DISCOVER;
        browseTabType = TAB_TYPE_BROWSE;
    }

    /**
     * Links both ways: the parent gets this tab appended to its sub-tabs, and this tab keeps the
     * parent. A null parent gives a root tab, as the no-argument constructor does.
     */
    public Tab(Tab parent) {
        parentTab = parent;
        if (parentTab != null) {
            parentTab.addSubtab(this);
        }
        tabType = TAB_TYPE_DISCOVER;
        browseTabType = TAB_TYPE_BROWSE;
    }
    
    /**
     * Sets the name, which is also the id, and not the display title, so toString keeps returning
     * null until setDisplayTitle is called.
     */
    public Tab(String name) {
        this();
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    public void setNumToDownload(int numToDownload) {
        this.numToDownload = numToDownload;
    }

    public void setContentPushedByUser(boolean isContentPushedByUser) {
        this.isContentPushedByUser = isContentPushedByUser;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setImageId(String imageId) {
        this.imageID = imageId;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setBrowseTabType(int type) {
        this.browseTabType = type;
    }

    public void setTabType(int type) {
        this.tabType = type;
    }

    /**
     * Appends without checking for duplicates and without setting the sub-tab's parent; only the
     * Tab(Tab) constructor sets both sides.
     */
    public void addSubtab(Tab subtab) {
        this.subTabs.add(subtab);
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public int getNumToDownload() {
        return numToDownload;
    }

    public boolean isContentPushedByUser() {
        return isContentPushedByUser;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getImageId() {
        return imageID;
    }

    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Converts minutes to milliseconds, so 5 minutes gives 5 * 60 * 1000 = 300000.
     */
    public long getUpdateFrequencyInMilliseconds() {
        return updateFrequency * 60L * 1000;
    }

    public int getBrowseTabType() {
        return browseTabType;
    }

    public int getTabType() {
        return tabType;
    }
    
    public List<Tab> getSubtabs() {
        return subTabs;
    }

    public Tab getParent() {
        return parentTab;
    }

    /**
     * The id is the name, so two tabs with the same name share an id, and a tab with no name has a
     * null id.
     */
    public String getId() {
        return getName();
    }

    /**
     * Returns null for a root tab, and otherwise the parent's name.
     */
    public String getParentId() {
        return parentTab == null ? null : parentTab.getId();
    }

}
