/* Request for a curation widget's videos (GET v1/curation/widget/{id}). */
package com.miriria.domain.entities.feed.timeLine

data class WidgetParams(val widgetId: String, val limit: Int, val page: Int)
