package cn.renlario.aonicardv.bean;

import java.io.Serializable;

/**
 * Base of the beans the cloud answers with.
 */
public class ResponseResultBean implements Serializable {
}
