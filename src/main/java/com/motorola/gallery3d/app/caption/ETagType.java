/*
 * Names the parts of a markup tag: start, close, name, attribute name and value, end, plus a
 * not-yet-parsed state.
 */
package com.motorola.gallery3d.app.caption;

/******************************************************* 
 * Tag Type
 *******************************************************/
enum ETagType {
    NOT_PARSED, 
    TAG_START, 
    TAG_CLOSE, 
    TAG_NAME, 
    TAG_NAME_END, 
    ATTR_NAME, 
    ATTR_NAME_END, 
    ATTR_NAME_END_HAVE_VALUE, 
    ATTR_VALUE, 
    ATTR_VALUE_END, 
    TAG_END,
}
