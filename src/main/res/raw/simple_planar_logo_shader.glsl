precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform float uAngle;
uniform float uRotation;
uniform float uWidth;
uniform float uHeight;
uniform float uCircleWidth;
uniform float uCircleHeight;
uniform float uCircleRadius;
uniform float uCenterTheta;
uniform vec3 uCenter;
uniform int uHorizontalMirrorImage;
uniform int uTest;
uniform mat4 uMatrix;
uniform mat4 uOffsetMatrix;
uniform mat4 uPreMatrix;
uniform mat4 uPostMatrix;
varying vec2 vTextureCoord;

void main() {
    vec2 uv = uHorizontalMirrorImage == 1 ? vec2(1.0 - vTextureCoord.x, vTextureCoord.y) : vTextureCoord;
    vec4 c = texture2D(uTexture, uv);
    gl_FragColor = vec4(c.rgb, c.a * uAlpha);
}
