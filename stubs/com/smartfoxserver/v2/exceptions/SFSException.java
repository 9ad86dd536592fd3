/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
