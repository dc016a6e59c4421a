/*
 * Sets options with key presses in one emulator and reads them from TournamentScreen's statics,
 * with matchLength read by reflection. The emulated Device is wrapped in a proxy that notes each
 * vibrate argument. options(true) builds a new TournamentScreen first, so it shows what a new
 * start ends up with rather than only what is in memory.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class OptionsTest {
    static List<Object> vibrations = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("football.jad");
        // The phone's Display vibrates through the emulated device: note each call
        Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) vibrations.add(args[0]);
                    // Every call, vibrate included, still reaches the real device, so the emulator
                    // behaves as before.
                    return method.invoke(device, args);
                }));
    }

    // Sound, vibration, difficulty, match length; a new start makes a new TournamentScreen
    static int[] options(boolean newStart) throws Exception {
        if (newStart) new TournamentScreen();
        return new int[] {TournamentScreen.soundOn, TournamentScreen.vibrationOn, TournamentScreen.aiLevel,
                (Integer) Phone.field(TournamentScreen.class, "matchLength")};
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) Phone.press(key);
    }

    // From the JAD's sound and vibration on, easy and 5 minutes
    @Test
    public void okKeepsTheOptionsForANewStart() throws Exception {
        // DOWN and FIRE open the options, and LEFT sets sound off, so the theme must not be
        // playing until RIGHT.
        press(DOWN, FIRE, LEFT);
        Player theme = Phone.tracks()[0];
        assertNotEquals(Player.STARTED, theme.getState());
        press(RIGHT);
        assertEquals("switching sound on plays the theme", Player.STARTED, theme.getState());
        press(LEFT, DOWN, LEFT, RIGHT);
        // LEFT and then RIGHT on vibration must give exactly one recorded call, with 300.
        assertEquals("vibrates on switching on only", Arrays.asList(300), vibrations);
        // LEFT on difficulty and RIGHT on match length, then soft key -6 keeps the choices.
        press(DOWN, LEFT, DOWN, RIGHT, -6);
        assertEquals(0, TournamentScreen.currentScreen);
        assertArrayEquals("off, on, hard, 7 minutes", new int[] {0, 1, 2, 2}, options(true));
    }

    @Test
    public void cancelGivesBackTheValuesFromBefore() throws Exception {
        // before is read from memory, so the check holds whatever the first test left, in either
        // run order.
        int[] before = options(false);
        press(DOWN, FIRE);
        for (int i = 0; i < 4; i++) press(RIGHT, DOWN);
        // All four options were changed, so -7 must undo each one.
        press(-7);
        assertEquals(0, TournamentScreen.currentScreen);
        assertArrayEquals(before, options(false));
        assertArrayEquals("nothing was kept", before, options(true));
    }
}
