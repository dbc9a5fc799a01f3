package com.siemens.imc.http;

/**
 * This class is an interface to abstract as a HTTP request
 */
public interface HttpRequest {}
