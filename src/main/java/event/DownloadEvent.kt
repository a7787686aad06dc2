/*
 * An event type with no fields or methods.
 */
package event

class DownloadEvent
