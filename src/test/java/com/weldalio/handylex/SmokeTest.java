package com.weldalio.handylex;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void startsWithHomeList() throws Exception {
        installData();
        MainActivity a = start();
        System.out.println("SHOWN " + shown(a) + " " + texts(a.getWindow().getDecorView()));
    }
}
