/*
 * HTTP methods that Backend's multipart request maps in its switch.
 */
package bridavo;

enum RequestMethod {
    POST, PATCH, PUT
}
