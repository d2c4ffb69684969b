package com.dorlaren.findatherapist;

/**
 * RegistrationActivity keeps one in a field but calls nothing of it; its SOAP registration goes
 * through WebserviceMethods.
 */
public class JSONParser {
}
