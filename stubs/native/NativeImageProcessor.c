/* Stands in for the photo filters library's native NativeImageProcessor library, which the app
 * loads with System.loadLibrary. The Java stand-in in com.zomato.photofilters does the pixel work,
 * so this library holds nothing. */
