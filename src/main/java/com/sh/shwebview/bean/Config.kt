/*
 * Plain holder of four string settings; not a data class, so it has no equals.
 */
package com.sh.shwebview.bean

class Config(val landing_page_id: String, val plan_id: String, val gameurl: String, val client: String)
