/*
 * A backend answer with a non-2xx status: its status message, and errorBody, its JSON body.
 */
package exception

import okhttp3.ResponseBody

class HttpErrorException(val code: Int, val errorBody: ResponseBody?, message: String) : IllegalStateException(message)
