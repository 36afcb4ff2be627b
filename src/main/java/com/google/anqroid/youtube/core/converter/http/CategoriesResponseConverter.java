/*
 * Builds the category list from a categories element and lets callers narrow it to one country by
 * filling an adapter. Each category child becomes a Category whose browsable countries come from
 * the whitespace-separated regions attribute of its browsable child.
 */
package com.google.anqroid.youtube.core.converter.http;

import android.widget.ArrayAdapter;

import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.XmlParser.Element;
import com.google.anqroid.youtube.core.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Reads the categories document: each category with the countries where it can be browsed.
 */
public class CategoriesResponseConverter extends XmlResponseConverter<List<Category>> {

  public CategoriesResponseConverter(XmlParser xmlParser) {
    super(xmlParser);
  }

  @Override
  protected List<Category> convertElement(Element categories) {
    List<Category> result = new ArrayList<Category>();
    for (Element category : categories.children("category")) {
      Element browsable = category.child("browsable");
      // With no browsable child, or an empty or blank regions attribute, the set is empty, so
      // filterResponse never shows the category. A value of " US  GB " trims and splits into {US,
      // GB}, and duplicates collapse.
      String regions = browsable != null ? browsable.attribute("regions") : null;
      result.add(new Category.Builder()
          .term(category.attribute("term"))
          .label(category.attribute("label"))
          .browsableCountries(regions == null || regions.trim().isEmpty()
              ? Collections.<String>emptySet()
              : new HashSet<String>(Arrays.asList(regions.trim().split("\\s+"))))
          .build());
    }
    return result;
  }

  /** Adds to the adapter the categories that can be browsed in the country. */
  public static void filterResponse(List<Category> categories, String country,
      ArrayAdapter<Category> adapter) {
    // The adapter gets the categories in list order, and it is only added to, never cleared.
    for (Category category : categories) {
      if (category.browsableCountries.contains(country)) {
        adapter.add(category);
      }
    }
  }
}
