// Stand-in for the AMap search SDK 2.x (com.amap.api.services.poisearch.PoiResult): one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AMap's PoiResult, this stub has no page count or suggested keywords.
 */
public class PoiResult {

	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final List<SuggestionCity> suggestionCitys;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCitys) {
		this.query = query;
		this.pois = pois;
		this.suggestionCitys = suggestionCitys;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return suggestionCitys;
	}
}
