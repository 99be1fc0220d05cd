/*
 * Holds the signature settings bound from the wang.ramboll.signature prefix, with defaults for
 * each one. isEnable gates the whole feature on a non-blank sign key and controller package list.
 * setControllerPackages also refreshes controllerPackageArray, which the configuration passes to
 * the annotation scanner.
 */
package wang.ramboll.extend.data.signature.autoconfigure;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = SignatureProperties.WANG_RAMBOLL_PREFIX)
public class SignatureProperties {

    /**
     * 配置前缀
     */
    public static final String WANG_RAMBOLL_PREFIX = "wang.ramboll.signature";

    /**
     * 默认签名Key
     */
    private String defaultSignKey = "";

    /**
     * 需要被扫描到的controller包，用，隔开
     */
    private String controllerPackages = "";

    /**
     * 校验失败的默认返回对象类
     */
    private Class defaultFailReturnClass = null;

    /**
     * 使用自定义验签失败返回时用
     */
    private boolean useFailReturnBean = false;

    /**
     * 默认返回code
     */
    private int defaultFailReturnCode = -1;

    /**
     * 默认返回message
     */
    private String defaultFailReturnMessage = "Wrong Signature Value.";


    /**
     * Derived from controllerPackages and empty by default. Only setControllerPackages or its own
     * setter changes it.
     */
    private String[] controllerPackageArray = new String[0];


    /**
     * 判断签名自动配置是否开启
     *
     * @return true or false
     */
    public boolean isEnable() {
        // 默认签名key和controllerPackages不为空时生效
        return StringUtils.isNotBlank(defaultSignKey) && StringUtils.isNotBlank(controllerPackages);
    }

    public String getDefaultSignKey() {
        return defaultSignKey;
    }

    public void setDefaultSignKey(String defaultSignKey) {
        this.defaultSignKey = defaultSignKey;
    }

    public String getControllerPackages() {
        return controllerPackages;
    }

    public void setControllerPackages(String controllerPackages) {
        this.controllerPackages = controllerPackages;
        // Splits on commas without trimming, so "a.web, b.web" yields "a.web" and " b.web". A null
        // argument throws NullPointerException here.
        this.controllerPackageArray = controllerPackages.split(",");
    }

    public String[] getControllerPackageArray() {
        return controllerPackageArray;
    }

    /**
     * Used only when useFailReturnBean is false; the configuration calls newInstance on it.
     */
    public Class getDefaultFailReturnClass() {
        return defaultFailReturnClass;
    }

    public void setDefaultFailReturnClass(Class defaultFailReturnClass) {
        this.defaultFailReturnClass = defaultFailReturnClass;
    }

    /**
     * Defaults to -1 and goes into DefaultFailReturn when no return class is set.
     */
    public int getDefaultFailReturnCode() {
        return defaultFailReturnCode;
    }

    public void setDefaultFailReturnCode(int defaultFailReturnCode) {
        this.defaultFailReturnCode = defaultFailReturnCode;
    }

    public String getDefaultFailReturnMessage() {
        return defaultFailReturnMessage;
    }

    public void setDefaultFailReturnMessage(String defaultFailReturnMessage) {
        this.defaultFailReturnMessage = defaultFailReturnMessage;
    }

    public boolean isUseFailReturnBean() {
        return useFailReturnBean;
    }

    public void setUseFailReturnBean(boolean useFailReturnBean) {
        this.useFailReturnBean = useFailReturnBean;
    }

    /**
     * Replaces the array directly and leaves controllerPackages unchanged, so isEnable still
     * checks the string.
     */
    public void setControllerPackageArray(String[] controllerPackageArray) {
        this.controllerPackageArray = controllerPackageArray;
    }
}
