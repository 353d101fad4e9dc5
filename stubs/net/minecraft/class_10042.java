/** Stand-in for Minecraft's client.render.entity.state.LivingEntityRenderState. */
package net.minecraft;

public class class_10042 extends class_10017 {
}
