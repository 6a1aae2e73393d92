package com.poqop.document.models;

import com.poqop.document.events.EventDispatcher;

/**
 * Stand-in for the VuDroid (poqop fork) DecodingProgressModel (com.poqop.document.models). The
 * stand-in decodes no page images, so there is no decoding progress to report.
 */
public class DecodingProgressModel extends EventDispatcher {
}
