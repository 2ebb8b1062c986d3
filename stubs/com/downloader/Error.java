/*
 * Stand-in for PRDownloader's Error (see PRDownloader): a failed download.
 */
package com.downloader;

public class Error {
}
