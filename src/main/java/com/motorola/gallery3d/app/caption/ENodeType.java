package com.motorola.gallery3d.app.caption;

/******************************************************* 
 * Node Type 
 *******************************************************/
enum ENodeType {
    /**
     * The trailing comment on each constant shows a sample of the markup it names.
     */
    TAG, // <BODY >
    CLOSED_TAG, // <SYNC start=1><sync/>
    TAG_VALUE, // DEAR WHAT
    COMMENT, // <!-- BLAH BLAH -->
    SCRIPT_VALUE
    // script value(<script type="text/exe"... </script>",
}
