/* Stand-in for the handheld scanner SDK's exception for a scanner that cannot be set up. */
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
}
