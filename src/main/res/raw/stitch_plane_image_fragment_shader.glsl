precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uBlendAngle;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
varying vec2 vTextureCoord;
varying vec2 vSecondTextureCoord;

// the two lens samples, half and half
void main() {
    vec4 a = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 b = texture2D(uTexture, (uTextureMatrix * vec4(vSecondTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = mix(a, b, 0.5);
}
