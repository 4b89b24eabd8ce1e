/*
 * Pairs a category id with its name; both may be omitted.
 */
package tv.calnoria.app

data class Category(val category_id: String = "", val category_name: String = "")
