/*
 * Reports a registration result: a token on success, an error message on failure.
 */
package com.ef.easyfundraising

interface OnRegisterCalledCallback {
  fun onSuccess(token: String)
  fun onFailure(error: String)
}
