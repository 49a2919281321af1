/*
 * A thin wrapper over DeviceDao that reads and saves the stored device, whose e-mail other beans
 * send with their requests.
 */
package sytazo.banana.bean;

import sytazo.banana.dao.DeviceDao;
import sytazo.banana.model.Device;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The stored device of the signed-in account.
 */
@EBean
public class DeviceService {
    @Bean
    public DeviceDao deviceDao;

    public Device getOne() {
        return deviceDao.findOne();
    }

    public void save(Device device) {
        deviceDao.save(device);
    }
}
