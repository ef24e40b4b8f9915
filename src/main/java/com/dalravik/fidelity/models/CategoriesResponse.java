/*
 * Parsed reply holding the list of bill categories.
 */
package com.dalravik.fidelity.models;

import java.util.List;

public class CategoriesResponse {
    public List<Category> categories;
}
