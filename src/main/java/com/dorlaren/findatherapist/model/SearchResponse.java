/*
 * Wraps a search reply: Gson maps the "SearchDetails" array to a list of SafeHouseModel, which
 * stays null when that key is missing.
 */
package com.dorlaren.findatherapist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("SearchDetails")
    private List<SafeHouseModel> SearchDetails;

    public List<SafeHouseModel> getSearchDetails() {
        return SearchDetails;
    }

    public void setSearchDetails(List<SafeHouseModel> SearchDetails) {

        this.SearchDetails = SearchDetails;
    }
}
