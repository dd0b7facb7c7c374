package com.calvomex.insights.classes;

import com.calvomex.insights.networkservices.requests.Event;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type the stored offline events are read back as.
 */
public final class OfflineEventListType extends TypeToken<List<Event>> {
}
