package com.obvezo.scanner;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;
public class ScannerInteractor implements Interactor {
    public ScannerInteractor(FeatureImpl feature, InteractorListener listener) {}
    public void initInteractor() {}
    public void disposeInteractor() {}
    public Properties getInteractorProperties(Properties properties) { return properties; }
    public byte[] request(String name, Properties properties, byte[] content) { return null; }
}
